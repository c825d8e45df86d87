/*
 * Draws a loading indicator: a centre bitmap over a border bitmap that, while animating, pulses
 * between 1x and 1.5x scale. onDraw keeps the pulse going by invalidating itself each frame.
 * startAnimation and clearAnimation only switch that loop on and off, and setAlphaProgress fades
 * both bitmaps together. Bitmaps are decoded lazily from one of two resource sets, chosen by a
 * style flag, and are decoded again after destroyDrawingCache frees them.
 */
package com.dradenix.pulltorefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.widget.R;
import com.dradenix.tool.BitmapTool;

public class CloudLoadImageView extends ImageView {

	private final Matrix centerMatrix = new Matrix();
	private final Matrix borderMatrix = new Matrix();
	private float scale = 1f;
	private Paint borderPaint;
	private Paint centerPaint;
	private Bitmap borderBitmap, centerBitmap;
	/**
	 * Anti-aliasing and bitmap filtering for the whole canvas keep the scaled border smooth.
	 */
	private final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * The sign flips at the bounds, so one pulse is about 50 frames out and 50 back.
	 */
	private float scaleStep = 0.01f;
	private boolean animating = false;
	private boolean useWhiteStyle = false;
	
	public CloudLoadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView();
	}

	public CloudLoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	/**
	 * Decodes only missing or recycled bitmaps, so calling it on every draw is cheap. A bitmap
	 * that already exists is kept even if the style flag changed, which is why reloadImages nulls
	 * the fields first.
	 */
	private void loadBitmaps() {
		if(useWhiteStyle) {
			if(borderBitmap == null || borderBitmap.isRecycled()) {
				borderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_loading_border);
			}
			if(centerBitmap == null || centerBitmap.isRecycled()) {
				centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_loading_center);
			}
		} else {
			if(borderBitmap == null || borderBitmap.isRecycled()) {
				borderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_loading_border_blue);
			}
			
			if(centerBitmap == null || centerBitmap.isRecycled()) {
				centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_loading_center_blue);
			}
		}
	}

	private void initView() {
		this.loadBitmaps();
		this.borderPaint = new Paint();
		this.borderPaint.setAntiAlias(true);
		this.centerPaint = new Paint();
		this.centerPaint.setAntiAlias(true);
		this.centerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		if(borderBitmap != null) {
			// Sized so the border fits at its largest scale: a 40px border gives 61x61 (40*1.5,
			// plus one).
			this.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(borderBitmap.getWidth() * 1.5f) + 1, Math.round(borderBitmap.getHeight() * 1.5f) + 1));
		}
	}

	public void setAlphaProgress(final float progress, boolean update) {
		// Clamped above only; 0.5 gives alpha 127 on both paints.
		final float percent = Math.min(progress, 1f);
		this.borderPaint.setAlpha((int)(percent * 255));
		this.centerPaint.setAlpha((int)(percent * 255));
		if(update)
			this.invalidate();
	}

	@Override
	public void clearAnimation() {
		this.animating = false;
		this.invalidate();
	}

	@Override
	public void destroyDrawingCache() {
		// The next onDraw decodes the bitmaps again through loadBitmaps.
		super.destroyDrawingCache();
		BitmapTool.recycleBitmap(borderBitmap);
		BitmapTool.recycleBitmap(centerBitmap);
		borderBitmap = null;
		centerBitmap = null;
	}
	
	public void reloadImages() {
		useWhiteStyle = true;
		BitmapTool.recycleBitmap(borderBitmap);
		BitmapTool.recycleBitmap(centerBitmap);
		borderBitmap = null;
		centerBitmap = null;
		this.loadBitmaps();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.loadBitmaps();
		canvas.setDrawFilter(this.drawFilter);
		// Centres the unscaled border box in the view; both bitmaps are drawn from this origin.
		canvas.translate(this.getWidth() / 2 - borderBitmap.getWidth() / 2, this.getHeight() / 2 - borderBitmap.getHeight() / 2);
		if(this.animating) {
			// Scaling about the bitmap's own centre makes the pulse grow evenly on all sides.
			this.borderMatrix.setScale(scale, scale, borderBitmap.getWidth() / 2, borderBitmap.getHeight() / 2);
			canvas.drawBitmap(borderBitmap, this.borderMatrix, this.borderPaint);
			this.scale += this.scaleStep;
			if(this.scale >= 1.5f) {
				this.scaleStep = -0.01f;
			}
			if(this.scale <= 1f) {
				this.scaleStep = 0.01f;
			}
			// Drawn after the border so it sits on top; centerMatrix is never changed, so the
			// centre stays unscaled.
			canvas.drawBitmap(centerBitmap, this.centerMatrix, this.centerPaint);
			// Asking for another draw from inside onDraw keeps the loop running until
			// clearAnimation clears the flag.
			this.invalidate();
		} else {
			canvas.drawBitmap(centerBitmap, this.centerMatrix, this.centerPaint);
		}
	}

	@Override
	public void startAnimation(Animation animation) {
		this.animating = true;
		this.invalidate();
	}
}
