/*
 * Center-crops its image and can draw three overlays: a praise box (a translucent 120 × 60 pixel
 * area at the bottom-right holding an icon and a count), a deleted label and a hot icon. Taps go
 * to one OnImageClickListener. With praise enabled, onTouchEvent consumes a down or up inside the
 * box and reports an up as onPraiseClick, and other touches go to normal click handling, which
 * reports onImageClick when Utils.canClick returns true. The praise box is drawn only after
 * setPraiseEnabled(true), which creates the paints and bitmaps it needs.
 */
package com.dradenix.newliveview.base.view.imagelayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.newliveview.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;

/**
 * 帖子图片
 */

public class PraiseImageView extends ImageView {
    /**
     * Icon for the not-praised state; drawPraise shows praisedBitmap instead when praised is set.
     */
    private Bitmap praiseBitmap;
    private Bitmap praisedBitmap;
    private Paint praiseAreaPaint;
    private Paint countPaint;

    private boolean praiseEnabled = false;
    private boolean praised;
    /**
     * Count drawn beside the icon; it shows 100 until setPraiseNum is called.
     */
    private int praiseNum = 100;
    /**
     * 0 means not yet computed; the first praise draw computes it from the height at that moment,
     * and later draws reuse it.
     */
    private int countBaselineY;

    private OnImageClickListener imageClickListener;

    private Paint deletedPaint;
    private boolean showDeleted;

    private Bitmap hotBitmap;
    private boolean showHot;

    public interface OnImageClickListener {
        void onImageClick(View view);

        void onPraiseClick(View view);
    }

    public PraiseImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PraiseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setScaleType(ScaleType.CENTER_CROP);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps outside the praise box, and all taps while praise is off, arrive here
                // through super.onTouchEvent.
                if (Utils.canClick() && imageClickListener != null) {
                    imageClickListener.onImageClick(PraiseImageView.this);
                }
            }
        });
    }

    private void drawDeleted(Canvas canvas) {
        if (deletedPaint == null) {
            deletedPaint = new Paint();
            deletedPaint.setColor(Color.parseColor("#ffffff"));
            deletedPaint.setShadowLayer(1.0f, 0.0f, 1.0f, Color.parseColor("#80000000"));
            deletedPaint.setTextSize(DeviceTool.dpToPx(12f));
            deletedPaint.setAntiAlias(true);
        }
        // The label's left edge is 40dp in from the right, and its baseline is 5dp above the
        // bottom.
        canvas.drawText("已删除", getWidth() - DeviceTool.dpToPx(40f), getHeight() - DeviceTool.dpToPx(5f), deletedPaint);
    }

    private void drawHot(Canvas canvas) {
        if (hotBitmap == null) {
            // Decoded once and released in onDetachedFromWindow; the field is set back to null
            // there, so it is decoded again after reattaching.
            hotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_hot);
        }
        canvas.drawBitmap(hotBitmap, 0.0f, DeviceTool.dpToPx(10f), null);
    }

    private void drawPraise(Canvas canvas) {
        if (praised) {
            if (praiseBitmap == null || praiseBitmap.isRecycled()) {
                praiseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_praise_normal);
            }
        } else {
            if (praiseBitmap == null || praiseBitmap.isRecycled()) {
                praiseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_praise_normal);
            }
        }

        final int bitmapH = (praised ? praisedBitmap : praiseBitmap).getHeight();
        final int bitmapW = (praised ? praisedBitmap : praiseBitmap).getWidth();
        // Raw pixels, not dp, matching drawPraiseArea and isInPraiseArea. The icon is centered
        // vertically in the 60px box and placed 20px in from its left edge; a 36px icon gets 12px
        // of top padding, so its top is 48px above the bottom.
        final int PRAISE_AREA_HEIGHT = 60;
        final int PRAISE_TOP_PADDING = (PRAISE_AREA_HEIGHT - bitmapH) / 2;
        final int bitmapX = getWidth() - 120 + 20;
        final int bitmapY = getHeight() - PRAISE_AREA_HEIGHT + PRAISE_TOP_PADDING;
        canvas.drawBitmap(praised ? praisedBitmap : praiseBitmap, bitmapX, bitmapY, null);

        if (countBaselineY == 0) {
            Paint.FontMetrics fontMetrics = countPaint.getFontMetrics();
            final float top = fontMetrics.top;
            final float bottom = fontMetrics.bottom;
            // Puts the center of the count's text line on the box's middle, 30px above the bottom.
            countBaselineY = (int) (getHeight() - PRAISE_AREA_HEIGHT / 2 - top / 2 - bottom / 2);
        }

        String praiseNumStr = praiseNum + "";
        // The count starts 8px to the right of the icon.
        canvas.drawText(praiseNumStr, bitmapX + bitmapW + 8, countBaselineY, countPaint);
    }

    private void drawPraiseArea(Canvas canvas) {
        canvas.drawRect(new Rect(getWidth() - 120, getHeight() - 60, getWidth(), getHeight()), praiseAreaPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (hotBitmap != null) {
            hotBitmap.recycle();
            hotBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The null checks keep the praise box from being drawn before setPraiseEnabled(true) has
        // created its paints.
        if (praiseEnabled && praiseAreaPaint != null && countPaint != null) {
            drawPraiseArea(canvas);
            drawPraise(canvas);
        }
        if (showDeleted) {
            drawDeleted(canvas);
        }
        if (showHot) {
            drawHot(canvas);
        }
    }

    /**
     * 判断点击事件是否属于点赞区域
     */
    private boolean isInPraiseArea(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        // The comparisons are strict, so a touch exactly on the box edge counts as an image tap.
        return x > getWidth() - 120 && x < getWidth() && y > getHeight() - 60 && y < getHeight();
    }

    /**
     * 是否显示点赞区域
     */
    public void setPraiseEnabled(boolean praiseEnabled) {
        // True rebuilds both paints on every call and decodes a bitmap only when it is missing or
        // recycled; false only clears the flag and keeps them.
        this.praiseEnabled = praiseEnabled;
        if (praiseEnabled) {
            praiseAreaPaint = new Paint();
            praiseAreaPaint.setAntiAlias(true);
            praiseAreaPaint.setColor(0x2a000000);
            praiseAreaPaint.setStyle(Paint.Style.FILL);

            countPaint = new Paint();
            countPaint.setAntiAlias(true);
            countPaint.setTextSize(DeviceTool.dpToPx(12f));
            countPaint.setColor(Color.WHITE);

            if (praiseBitmap == null || praiseBitmap.isRecycled()) {
                praiseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_praise_normal);
            }

            if (praisedBitmap == null || praisedBitmap.isRecycled()) {
                praisedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_praise_live_view);
            }
            invalidate();
        }
    }

    private void notifyClick() {
        if (imageClickListener != null) {
            imageClickListener.onPraiseClick(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for a down inside the box claims the gesture. The matching up then
        // reports onPraiseClick and never reaches super, so no image click fires for it. An up
        // inside the box is reported even when the down began outside it.
        if (praiseEnabled) {
            final int action = event.getAction();
            if (isInPraiseArea(event)) {
                if (action == MotionEvent.ACTION_DOWN) {
                    return true;
                } else if (action == MotionEvent.ACTION_UP) {
                    notifyClick();
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * This and the three setters below do not invalidate, so a change shows only on the next
     * redraw.
     */
    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public void setShowDeleted(boolean showDeleted) {
        this.showDeleted = showDeleted;
    }

    public void setShowHot(boolean showHot) {
        this.showHot = showHot;
    }
}
