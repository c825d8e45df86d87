/*
 * ImageView that shows its image either as a circle or as a plain rectangle with optional frames.
 * In circle mode the incoming bitmap is kept in the bitmap field instead of being handed to
 * ImageView. Each draw then center-crops it to a square and masks it into a circle. In rectangle
 * mode ImageView draws as usual, then an optional frame drawable from a static per-resource cache
 * and an optional rounded outline are drawn on top. Touches dim the drawable as feedback, except
 * in the bottom-right corner.
 */
package com.dradenix.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.collection.ArrayMap;

import com.dradenix.widget.R;

/**
 * 支持圆形和矩形图片的远程加载imageview
 *
 */
public class RemoteImageView extends AsyncImageView {
    protected String pictureID;
    protected String time;
    protected Paint textPaint;
    protected float textSize;
    protected float density;

    protected boolean showBorder = false;
    protected boolean circleMode = false;
    protected boolean showFrame = false;
    protected boolean needBlackBackground = false;
    /**
     * Source for circle mode; set by setImageBitmap or setImageDrawable, and replaced by its
     * circular crop on each draw.
     */
    Bitmap bitmap;
    protected RectF rect = new RectF();
    protected RectF fr = new RectF();
    protected Path circle = new Path();
    protected boolean touchClickable = true;

    protected int bkgFrameResID = R.drawable.personal_message_frame;

    public RemoteImageView(Context context) {
        super(context);
        // Assigned before initPaints because initPaints loads the frame drawable through this
        // field.
        this.context = context;
        initPaints();
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    protected boolean isInCorner(MotionEvent e) {
        // Covers a 60dp square at the bottom right: at density 3 in a 300×300 view, touches with x
        // and y above 120 count.
        return (e.getX() > this.width - 60 * density && e.getY() > this.height - 60 * density);
    }

    /**
     * Static, so one Drawable per resource id is shared by every instance; drawBkgFrame sets its
     * bounds on each draw because another view may have changed them.
     */
    protected static final ArrayMap<Integer, Drawable> drawableCache = new ArrayMap<>();
    /**
     * Shadows the superclass's private context field and is set in this class's constructors.
     */
    private Context context;

    protected void initPaints() {
        density = getContext().getResources().getDisplayMetrics().density;
        // Text size is 11dp; applySize reserves a strip of this height plus padding at the bottom.
        textSize = 11 * density;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        if (drawableCache.get(bkgFrameResID) == null) {
            drawableCache.put(bkgFrameResID, context.getResources().getDrawable(bkgFrameResID));
        }
    }

    @Override
    protected void applySize() {
        final float rectx;
        float recty;
        rectx = 0;
        // Bottom strip for text: density 2 and height 200 give textSize 22, recty 173, and fr
        // running from y 163 to 200 across the full width.
        recty = this.height - this.textSize - 2.5f * density;
        this.fr.set(rectx, recty - (5 * density), this.width, this.height);
        this.rect.set(0, 0, width, height);
    }

    public Bitmap getCircleBitmap() {
        // With no bitmap, the default face is decoded, stored and returned uncropped.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_user_face_male);
            return bitmap;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float l = 0;
            float r;
            float t = 0;
            float b;

            int pixels, sqpixel;

            // Portrait or square images keep the top w×w square; landscape images keep a centred
            // h×h square, so 300×200 gives l 50, r 250 and a 200×200 crop.
            if (w <= h) {
                pixels = w;
                sqpixel = w;
                r = w;
                b = w;
                l = 0;
                t = 0;
            } else {
                pixels = h;
                sqpixel = h;
                l = (w - sqpixel) / 2;
                t = 0;
                r = w - l;
                b = sqpixel;
            }
            Bitmap output = Bitmap.createBitmap(sqpixel, sqpixel, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            Paint paint = new Paint();
            Rect original = new Rect((int) l, (int) t, (int) r, (int) b);
            Rect dst = new Rect(0, 0, pixels, sqpixel);
            final RectF rectF = new RectF(dst);
            // A rounded rect whose radius is half its side is a circle; SRC_IN then keeps bitmap
            // pixels only where that circle was drawn, leaving the corners transparent.
            final float roundPx = pixels / 2;
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, original, dst, paint);
            return output;
        }
    }

    @Override
    public Drawable getDrawable() {
        if (circleMode) {
            // Returns a new wrapper around the bitmap field on every call in circle mode.
            return new BitmapDrawable(bitmap);
        } else {
            return super.getDrawable();
        }
    }

    public boolean getIsNeedBlackBkg() {
        return needBlackBackground;
    }

    public String getPictureID() {
        return pictureID;
    }

    public String getTime() {
        return time;
    }

    public boolean isTouchClickable() {
        return touchClickable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (circleMode) {
                drawCircleImage(canvas);
            } else {
                super.onDraw(canvas);
                if (showBorder) {
                    drawBkgFrame(canvas);
                }
                if (showFrame) {
                    drawRoundFrame(canvas);
                }
            }
        } catch (Exception e) {
        }
    }

    private void drawCircleImage(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Fills the view oval with the paint's default color before the image is drawn over it.
        canvas.drawOval(new RectF(0, 0, getWidth(), getHeight()), paint);
        // Stores the cropped result back in bitmap; later crops of the now-square bitmap keep its
        // size.
        bitmap = getCircleBitmap();
        Rect original = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, original, dst, paint);
    }

    private void drawBkgFrame(Canvas canvas) {
        Drawable bkgFrame = drawableCache.get(bkgFrameResID);
        if (bkgFrame != null) {
            bkgFrame.setBounds(0, 0, getWidth(), getHeight());
            bkgFrame.draw(canvas);
        }
    }

    // 绘制缩略图边缘
    private void drawRoundFrame(final Canvas canvas) {
        // Equal outer radii, inner radii and inset give a ring 3dp wide with rounded corners along
        // the view edge, for example 6 px at density 2.
        final int outerR = Math.round(3 * density); // 外圆角半径
        final int innerR = Math.round(3 * density); // 内圆角半径
        final float[] outerRad = {outerR, outerR, outerR, outerR, outerR, outerR, outerR, outerR}; // 外圆角度数

        final RectF inset = new RectF(innerR, innerR, innerR, innerR); // 内矩形
        final float[] innerRad = {innerR, innerR, innerR, innerR, innerR, innerR, innerR, innerR};

        RoundRectShape roundRect = new RoundRectShape(outerRad, inset, innerRad); // 可绘制的圆角矩形形状

        ShapeDrawable drawable = new ShapeDrawable(); // 创建图形可绘制对象
        drawable.setShape(roundRect); // 绑定图形
        // Uses the width and height recorded at layout rather than getWidth, so the ring matches
        // the size last passed to applySize.
        drawable.setBounds(0, 0, width, height); // 至少调用 setBounds 或 resize 中的一个
        drawable.getPaint().setColor(0xffd8dce4); // 图形对象和画笔的属性也可以修改
        drawable.draw(canvas); // 不提供背景的绘制
    }

    /**
     * 点击imageview边缘需要还原alpha
     */
    private boolean isOutside(MotionEvent event) {
        return event.getX() < 0 || event.getY() < 0 || event.getX() > width || event.getY() > height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside the corner, down dims to alpha 100 and up or cancel restore 255. Inside the
        // corner nothing is dimmed, but up or cancel still restore, so a press dimmed outside the
        // corner that ends inside it is undone.
        if (!isInCorner(event) && isClickable() && getDrawable() != null && isTouchClickable()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                getDrawable().setAlpha(255);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                getDrawable().setAlpha(100);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                getDrawable().setAlpha(255);
            }
        } else if (isClickable() && getDrawable() != null && isTouchClickable() && (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)) {

            getDrawable().setAlpha(255);
        }
        // Restores full opacity as soon as the pointer is outside the bounds, whatever the action.
        if (isOutside(event) && getDrawable() != null) {
            getDrawable().setAlpha(255);
        }
        // Always delegates, so click and long-press handling stays with View.
        return super.onTouchEvent(event);
    }

    public void setBkgFrameResID(int bkgFrameResID) {
        this.bkgFrameResID = bkgFrameResID;
        // Loads the resource only the first time any instance uses this id.
        if (drawableCache.get(bkgFrameResID) == null) {
            drawableCache.put(bkgFrameResID, context.getResources().getDrawable(bkgFrameResID));
        }
    }

    public void setBorder(final boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setCircle(final boolean circle) {
        this.circleMode = circle;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Circle mode bypasses ImageView: the bitmap is only stored and a redraw requested.
        if (circleMode) {
            this.bitmap = bitmap;
            invalidate();
        } else {
            if (getIsNeedBlackBkg()) {
                setBackgroundColor(Color.BLACK);
            }
            // Null or recycled bitmaps are ignored, leaving the previous image in place.
            if (bitmap != null && !bitmap.isRecycled()) {
                super.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (circleMode) {
            if (drawable instanceof BitmapDrawable) {
                this.bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof TransitionDrawable) {
                // Layer 1 of a TransitionDrawable must be a BitmapDrawable or the cast throws;
                // other drawable types leave bitmap unchanged.
                this.bitmap = ((BitmapDrawable) (((TransitionDrawable) drawable).getDrawable(1))).getBitmap();
            }
            invalidate();
        } else {
            super.setImageDrawable(drawable);
        }
    }

    public void setIsNeedBlackBkg(boolean isNeedBlackBkg) {
        this.needBlackBackground = isNeedBlackBkg;
    }

    public void setIsTouchClickable(boolean isTouchClickable) {
        this.touchClickable = isTouchClickable;
    }

    public void setPictureID(String pictureID) {
        this.pictureID = pictureID;
    }

    public void setTime(String time) {
        this.time = time;
    }


}
