/*
 * Overlays a scan-line bitmap that sweeps down over a RelativeLayout and its children in an
 * endless one-second loop. startScan runs an ObjectAnimator on setScanProgress, which rebuilds the
 * bitmap matrix from the scale computed in onSizeChanged. dispatchDraw paints the bitmap after the
 * children, clipped to the view bounds. stopScan cancels the loop and hides the overlay, and
 * detaching from the window calls it.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.FloatRange;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.dradenix.mjweather.R;

public class WcScanView extends RelativeLayout {

  private Bitmap scanBitmap;
  private Paint scanPaint;
  private Matrix scanMatrix;
  private float scaleX, scaleY;
  private ObjectAnimator scanAnimator;
  private boolean scanStopped = false;
  private Rect clipRect;


  public WcScanView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initScan();
  }

  public WcScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initScan();
  }

  private void initScan() {
    scanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wc_qr_scan);
    scanMatrix = new Matrix();
    // A zero scale keeps the bitmap invisible until the first progress update.
    scanMatrix.setScale(0, 0);
    scanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    clipRect = new Rect();
  }

  public void startScan() {
    // Once stopScan has run this flag stays true, so this view never starts another scan.
    if (scanStopped) {
      return;
    }
    scanStopped = false;
    scanAnimator = ObjectAnimator.ofFloat(this, "scanProgress", 0, 1);
    scanAnimator.setDuration(1 * 1000);
    scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
    scanAnimator.setRepeatMode(ValueAnimator.RESTART);
    scanAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    scanAnimator.start();
  }

  public void stopScan() {
    scanStopped = true;
    if (scanAnimator != null) {
      scanAnimator.cancel();
    }
    invalidate();
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    if (scanStopped) {
      return;
    }
    int saveCount = canvas.save();
    canvas.clipRect(clipRect);
    canvas.drawBitmap(scanBitmap, scanMatrix, scanPaint);
    canvas.restoreToCount(saveCount);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopScan();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Stretches the bitmap to fill the view exactly on each axis.
    scaleX = w / (float) scanBitmap.getWidth();
    scaleY = h / (float) scanBitmap.getHeight();
    clipRect.set(0, 0, w, h);
  }

  /**
   * Kept for ObjectAnimator, which calls it by reflection through the property name
   * "scanProgress".
   */
  @Keep
  public void setScanProgress(@FloatRange(from = 0, to = 1) float progress) {
    scanMatrix.reset();
    scanMatrix.setScale(scaleX, scaleY);
    // Slides the bitmap from fully above the view to 10% past its top edge: with height 500,
    // progress 0 gives y = -500, 0.5 gives -225 and 1 gives 50.
    scanMatrix.postTranslate(0, -getHeight() + progress * getHeight() * 1.1f);
    invalidate();
  }
}
