/*
 * Draws a loading bitmap centered in the view and, while animating, rotates it 4 degrees per frame
 * by invalidating itself from onDraw. startAnimation and clearAnimation are overridden to switch
 * this rotation on and off rather than run View animations. loadBitmap decodes the bitmap only
 * when it is missing, and onDraw calls it on every frame. So after destroyDrawingCache or
 * switchToWhiteSun recycles it, a fresh copy is decoded before the next draw.
 */
package com.dradenix.pulltorefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.widget.R;
import com.dradenix.tool.BitmapTool;

public class SunLoadImageView extends ImageView {
    private boolean animating = false;
    private float rotation = 0;
    private Bitmap bitmap = null;
    private boolean whiteTheme = false;
    /**
     * Holds the last rotation; it is not reset when animation stops, so the bitmap stays at its
     * last angle.
     */
    private final Matrix matrix = new Matrix();
    private final PaintFlagsDrawFilter drawFilter =
            new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Paint paint;

    public SunLoadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * whiteTheme selects the drawable, but an existing unrecycled bitmap is kept even if the theme
     * changed, so switchToWhiteSun drops it first.
     */
    private void loadBitmap() {
        if (whiteTheme) {
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sun_loading);
            }
        } else {
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sun_loading_blue);
            }
        }
    }

    private void initView() {
        loadBitmap();
        paint = new Paint();
        paint.setAntiAlias(true);
        // The view is sized to the bitmap, so loadBitmap must run before this.
        setLayoutParams(new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
    }

    public void setAlphaValue(float alpha, boolean isPost) {
        // Values above 1 are clamped and scaled to the 0-255 paint range, so 0.5 gives 127;
        // without isPost the new alpha shows on the next draw.
        alpha = Math.min(alpha, 1);
        paint.setAlpha((int) (alpha * 255));
        if (isPost) {
            invalidate();
        }
    }

    @Override
    public void clearAnimation() {
        animating = false;
        invalidate();
    }

    @Override
    public void destroyDrawingCache() {
        super.destroyDrawingCache();
        BitmapTool.recycleBitmap(bitmap);
        bitmap = null;
    }

    public SunLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        loadBitmap();
        canvas.setDrawFilter(drawFilter);
        // Integer division centers the bitmap; a 100 px wide view with a 40 px bitmap shifts it by
        // 30.
        canvas.translate(getWidth() / 2 - bitmap.getWidth() / 2, getHeight() / 2 - bitmap.getHeight() / 2);
        if (animating) {
            // Keeps the angle below 360 so the float does not grow without bound.
            if (rotation >= 360) {
                rotation = rotation % 360;
            }
            matrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            canvas.drawBitmap(bitmap, matrix, paint);
            rotation += 4;
            // Invalidating from onDraw requests the next frame, so the rotation continues until
            // clearAnimation clears the flag.
            invalidate();
        } else {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    /**
     * 开始播放动画
     */
    @Override
    public void startAnimation(Animation animation) {
        // The Animation argument is ignored.
        animating = true;
        invalidate();
    }

    public void switchToWhiteSun() {
        whiteTheme = true;
        BitmapTool.recycleBitmap(bitmap);
        bitmap = null;
        loadBitmap();
    }
}
