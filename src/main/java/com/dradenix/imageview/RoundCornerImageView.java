/*
 * Draws an ImageView's normal content clipped to a rounded rectangle that fills the view. At
 * construction the corner radius is read from the corner_radius attribute, and two paints are
 * prepared. onLayout keeps the bounds rectangle equal to the view's size, and draw uses those
 * bounds to mask whatever the superclass paints. setRadius replaces the radius that later draws
 * use.
 */
package com.dradenix.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.dradenix.widget.R;

public class RoundCornerImageView extends ImageView {
    private int cornerRadius = 0;

    private Paint maskPaint;
    private Paint xferPaint;
    private RectF bounds;

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView, defStyle, 0);
        // The default radius is 10 dp converted to pixels and truncated to an int; on a screen
        // with density 2.0 that gives 20 px.
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundCornerImageView_corner_radius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        // SRC_IN keeps this layer's pixels only where the layer beneath already has coverage,
        // which is what turns the white rectangle into a mask.
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.WHITE);

        // Starts empty; onLayout sets the real size, so draw depends on layout having run first.
        bounds = new RectF(0, 0, 0, 0);
        typedArray.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // The first layer receives the white rounded rectangle as a mask. The second layer,
        // composited with SRC_IN, receives the normal view drawing, and restore merges it into the
        // first, so only pixels inside the rounded corners remain.
        canvas.saveLayer(bounds, maskPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, maskPaint);
        canvas.saveLayer(bounds, xferPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bounds.set(0, 0, getWidth(), getHeight());
    }

    public void setRadius(int radius) {
        cornerRadius = radius;
    }
}
