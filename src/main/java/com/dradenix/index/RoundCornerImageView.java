/*
 * ImageView that clips its drawing to a rounded rectangle. draw() saves a layer and paints an
 * opaque white rounded rectangle into it. It then saves a second layer whose SRC_IN paint keeps
 * the image drawn by super.draw only where that shape has coverage. onLayout keeps bounds equal to
 * the view size, and the radius comes from the corner_radius attribute.
 */
package com.dradenix.index;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {

	private Paint maskPaint;
	private Paint fillPaint;
	private RectF bounds;
	/**
	 * Corner radius in pixels, used for both the x and y radius.
	 */
	private int cornerRadius = 0;

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		// Used by XML inflation; passes defStyle 0 so only the view's attributes and theme apply.
		this(context, attrs, 0);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle);
	}

	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView, defStyle, 0);
		// Default is 10dp converted to pixels, for example 30px at density 3.
		cornerRadius = a.getDimensionPixelSize(R.styleable.RoundCornerImageView_corner_radius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		// SRC_IN keeps source pixels only where the destination already has alpha, that is, inside
		// the rounded rectangle.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		fillPaint = new Paint();
         fillPaint.setAntiAlias(true);
         fillPaint.setColor(0xFFFFFFFF);
         
		// Empty until the first layout; draw uses whatever bounds onLayout last set.
		bounds = new RectF(0, 0, 0, 0);
		a.recycle();
	}

	@Override
	public void draw(Canvas canvas) {
		// 先画一个圆角背景
		canvas.saveLayer(bounds, fillPaint,
			Canvas.MATRIX_SAVE_FLAG |
			Canvas.CLIP_SAVE_FLAG |
			Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
			Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
			Canvas.CLIP_TO_LAYER_SAVE_FLAG
		);
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);

		// 以圆角背景做为取色图层
		canvas.saveLayer(bounds, maskPaint,
			Canvas.MATRIX_SAVE_FLAG |
			Canvas.CLIP_SAVE_FLAG |
			Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
			Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
			Canvas.CLIP_TO_LAYER_SAVE_FLAG
		);
		super.draw(canvas);
		// Restoring the mask layer composites the image through SRC_IN onto the rounded
		// background.
		canvas.restore(); // 取色层
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Local coordinates, so bounds always start at 0,0 whatever the view's position in its
		// parent.
		bounds.set(0, 0, getWidth(), getHeight());
	}
	
}
