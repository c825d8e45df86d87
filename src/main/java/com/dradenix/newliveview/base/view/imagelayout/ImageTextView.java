/*
 * Draws an image under a translucent black layer with white text: a title near the top, shortened
 * with "..." when too wide, an optional subtitle below it, a tag line at the bottom, an optional
 * ad badge at a right edge the caller gives, and for tag types 1 and 2 a red rounded badge with
 * fixed text. setData stores all of this and invalidates. onDraw then draws the image and the
 * layer, and drawTexts places each piece at dp offsets fixed in the constructor.
 */
package com.dradenix.newliveview.base.view.imagelayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dradenix.newliveview.R;
import com.dradenix.tool.DeviceTool;

/**
 * 图片上添加文字的view
 */

public class ImageTextView extends ImageView {

    private String titleText;
    private static final int subtitleSpacing = DeviceTool.dpToPx(6f);
    private static final int horizontalPadding = DeviceTool.dpToPx(5f);
    /**
     * Width of "..." at title size; it is taken off the usable width before a long title is cut.
     */
    private int ellipsisWidth;
    private String subtitleText;
    private String tagText;
    /**
     * 1 draws the red local badge with an icon, 2 draws the red added badge, and any other value
     * draws tagText as plain text at the bottom.
     */
    private int tagType;
    private boolean showAdTag = false;
    /**
     * Right edge in pixels of the ad badge; the badge is drawn only when showAdTag is set and this
     * value is above 0.
     */
    private int adTagRight;
    /**
     * Shared by the title and both badges; drawTexts changes its size and color as it goes, so
     * each step sets what it needs first.
     */
    private Paint textPaint = new Paint();
    private Paint subtitlePaint;

    private static final int titleTextSize = DeviceTool.dpToPx(18f);
    private static final int subtitleTextSize = DeviceTool.dpToPx(11f);
    private int cornerRadius;
    private int tagLeft;
    private int tagBottomOffset;
    /**
     * 10dp; used as the top of the title line, the bottom inset of the plain tag line, and the x
     * position of the badge icon and of the added text.
     */
    private int textBaseline;
    private int tagTextSize;
    private int tagTextX;
    private int tagTextBottomOffset;
    private int tagIconOffset;
    private int tagWidth;

    public ImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(titleTextSize);
        textPaint.setSubpixelText(true);
        // Measured once, which stays valid because the title size is a constant.
        ellipsisWidth = (int) textPaint.measureText("...");

        subtitlePaint = new Paint();
        subtitlePaint.setColor(Color.WHITE);
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setTextSize(subtitleTextSize);
        subtitlePaint.setSubpixelText(true);
        float subtitleWidth = subtitlePaint.measureText("...");

        setScaleType(ScaleType.CENTER_CROP);
        cornerRadius = DeviceTool.dpToPx(2f);
        tagLeft = DeviceTool.dpToPx(5f);
        tagBottomOffset = DeviceTool.dpToPx(9f);
        textBaseline = DeviceTool.dpToPx(10f);
        tagTextSize = DeviceTool.dpToPx(11f);
        tagTextX = DeviceTool.dpToPx(21f);
        tagTextBottomOffset = DeviceTool.dpToPx(23f);
        tagIconOffset = DeviceTool.dpToPx(24.5f);
        tagWidth = DeviceTool.dpToPx(48f);
    }

    private void drawTexts(Canvas canvas) {
        // The size is reset on every draw because a badge drawn on the previous pass leaves the
        // paint at tagTextSize.
        textPaint.setTextSize(titleTextSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        float titleTextWidth;
        if (!TextUtils.isEmpty(titleText)) {//绘制标题,如需要则... 补齐
            titleTextWidth = textPaint.measureText(titleText);
            String text = "";
            // The usable width is the view width less 5dp on each side; otherwise breakText counts
            // how many characters fit in that width minus the ellipsis. For example, a 300px view
            // with 15px padding and a 30px ellipsis gives breakText 240px.
            if (titleTextWidth <= getWidth() - horizontalPadding * 2) {
                text = titleText;
            } else {
                int breakText = textPaint.breakText(titleText, 0, titleText.length(), true, getWidth() - horizontalPadding * 2 - ellipsisWidth, null);
                text = titleText.substring(0, breakText) + "...";
            }
            // Subtracting (top + bottom) / 2 would center the line on textBaseline; adding half
            // the line height moves it down so that the top of the line box sits at textBaseline.
            canvas.drawText(text, horizontalPadding,
                    (int) (textBaseline - top / 2f - bottom / 2f) + (bottom - top) / 2f, textPaint);
        }
        Paint.FontMetrics subtitleMetrics = subtitlePaint.getFontMetrics();
        float subtitleTop = subtitleMetrics.top;
        float subtitleBottom = subtitleMetrics.bottom;
        if (!TextUtils.isEmpty(subtitleText)) {//绘制副标题
            // Centers the subtitle line on the bottom edge of the title line box, then moves it
            // down by subtitleSpacing plus 2px; the position is the same whether or not a title is
            // drawn.
            int subtitleTextBaseline = (int) (textBaseline + (bottom - top) - subtitleTop / 2f - subtitleBottom / 2f);
            canvas.drawText(subtitleText, horizontalPadding,
                    subtitleTextBaseline
                            + subtitleSpacing + 2, subtitlePaint);
        }

        if (!TextUtils.isEmpty(tagText)) {//绘制tag文案
            String tempTagText = tagText;
            // When the ad tag is shown, the tag text is measured with the subtitle paint and cut to
            // leave room for the ad tag width.
            if (showAdTag && adTagRight > 0) {
                titleTextWidth = subtitlePaint.measureText(tempTagText);
                if (titleTextWidth <= getWidth() - horizontalPadding - getResources().getDimension(R.dimen.mj_ad_live_tag_width)) {
                    tempTagText = tagText;
                } else {
                    int breakText = subtitlePaint.breakText(tagText, 0, tagText.length(),
                            true, getWidth() - horizontalPadding - subtitlePaint.measureText("...") - getResources().getDimension(R.dimen.mj_ad_live_tag_width), null);
                    tempTagText = tagText.substring(0, breakText) + "...";
                }
            }
            if (tagType != 1 && tagType != 2) {//默认tag类型绘制tag文案
                // The baseline sits the subtitle descent plus 10dp above the bottom, so the text's
                // lowest extent ends 10dp above the bottom edge.
                int textBaseline = getHeight() - this.textBaseline - (int) subtitleBottom;
                canvas.drawText(tempTagText, horizontalPadding, textBaseline
                        , subtitlePaint);
            }
        }

        if (showAdTag && adTagRight > 0) {//显示广告标签
            // Decoded on each draw and scaled into a square of mj_ad_new_live_tag_size at the top
            // of the view, with adTagRight as its right edge.
            Bitmap adBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_new_ad_tag);
            Rect leftRect = new Rect(0, 0, adBitmap.getWidth(), adBitmap.getHeight());
            Rect rightRect = new Rect(adTagRight - (int) getResources().getDimension(R.dimen.mj_ad_new_live_tag_size), 0, adTagRight,
                    (int) (getResources().getDimension(R.dimen.mj_ad_new_live_tag_size)));
            canvas.drawBitmap(adBitmap, leftRect, rightRect, null);
            if (adBitmap.isRecycled()) {
                adBitmap.recycle();
            }
        }

        // Box from tagLeft to tagWidth horizontally and from 24.5dp to 9dp above the bottom. The
        // icon's top-left is 10dp from the left and 21dp above the bottom, and subtracting the
        // ascent puts the top of the text 23dp above the bottom.
        if (tagType == 1) {//绘制当前定位背景图
            textPaint.setColor(DeviceTool.getColor(R.color.c_ff5c5c));
            canvas.drawRoundRect(new RectF(tagLeft, getHeight() - tagIconOffset, tagWidth, getHeight() - tagBottomOffset), cornerRadius, cornerRadius, textPaint);
            Bitmap mDefaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_loaction_home_city_item);
            canvas.drawBitmap(mDefaultIcon, this.textBaseline, getHeight() - tagTextX, textPaint);
            // Left white at tag size; the next draw resets the size for the title.
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(tagTextSize);
            float ascent = textPaint.ascent();
            canvas.drawText(DeviceTool.getString(R.string.local), tagTextX, getHeight() - tagTextBottomOffset - ascent, textPaint);
        } else if (tagType == 2) {//绘制加入
            // Same box as type 1 but with no icon, and the added string starts 10dp from the left.
            textPaint.setColor(DeviceTool.getColor(R.color.c_ff5c5c));
            canvas.drawRoundRect(new RectF(tagLeft, getHeight() - tagIconOffset, tagWidth, getHeight() - tagBottomOffset), cornerRadius, cornerRadius, textPaint);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(tagTextSize);
            float ascent = textPaint.ascent();
            canvas.drawText(DeviceTool.getString(R.string.has_added), this.textBaseline, getHeight() - tagTextBottomOffset - ascent, textPaint);
        }
    }

    /**
     * Replaces every field at once; a null or empty string just skips that piece on the next draw.
     */
    public void setData(String titleText, String subtitleText, String tagText, boolean showAdTag, int adTagRight, int type) {
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.tagText = tagText;
        this.showAdTag = showAdTag;
        this.adTagRight = adTagRight;
        this.tagType = type;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An alpha of 0x4c is about 30 percent black, drawn over the image and under all the text.
        canvas.drawColor(0x4c000000);
        drawTexts(canvas);
    }
}
