/*
 * Draws a circular progress ring with a white centre disc and a percentage label, animating the
 * ring one percent per frame toward a requested value. setAngle stores the target and forces a
 * redraw. Each onDraw paints the current state, then moves currentPercent toward the target and
 * calls setNextAngle, which updates the label and sweep and invalidates again. That chain of
 * redraws is what produces the animation.
 */
package com.dradenix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.tool.DeviceTool;

/**
 * 图表进度动画
 */

public class ArcProcess extends View {

  /**
   * Paints for the filled progress arc, the grey remaining track, the centre disc and the label.
   */
  private Paint progressPaint, backgroundPaint, centerPaint, textPaint;
  private RectF arcRect;
  private float sweepAngle;
  /**
   * currentPercent is what is drawn now; targetPercent is the last value passed to setAngle.
   */
  private int currentPercent, targetPercent;
  private String percentText = "0%";
  private Paint.FontMetrics fentMetrics;


  public ArcProcess(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  public ArcProcess(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaints();
  }

  private void initPaints() {
    progressPaint = new Paint();
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setAntiAlias(true);
    // The stroke is 4dp wide, the same as the inset used for arcRect in onDraw, so the stroke
    // stays inside the view bounds.
    progressPaint.setStrokeWidth(4 * DeviceTool.getScreenDensity());
    progressPaint.setColor(0xff0097e0);


    backgroundPaint = new Paint();
    backgroundPaint.setStyle(Paint.Style.STROKE);
    backgroundPaint.setAntiAlias(true);
    backgroundPaint.setStrokeWidth(4 * DeviceTool.getScreenDensity());
    backgroundPaint.setColor(0xffd2d1d1);

    centerPaint = new Paint();
    centerPaint.setAntiAlias(true);
    centerPaint.setColor(0xffffffff);

    textPaint = new Paint();
    textPaint.setColor(0xff0097e0);
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(14 * DeviceTool.getScreenDensity());
    textPaint.setTextAlign(Paint.Align.CENTER);

    arcRect = new RectF();
  }

  private void setNextAngle(int current) {
    percentText = current + "%";
    // Maps percent to degrees, e.g. 25 gives 25 / 100 * 360 = 90 degrees.
    sweepAngle = ((float) current) / 100 * 360.0f;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    arcRect.set(4 * DeviceTool.getScreenDensity(), 4 * DeviceTool.getScreenDensity(), getWidth() - 4 * DeviceTool.getScreenDensity(), getHeight() - 4 * DeviceTool.getScreenDensity());
    fentMetrics = textPaint.getFontMetrics();
    float x = getWidth() / 2f;
    // ascent is negative, so (descent - ascent) / 2 is half the text height; shifting the baseline
    // by it centres the glyphs vertically on the view's middle.
    float y = getHeight() / 2f - fentMetrics.descent + (fentMetrics.descent - fentMetrics.ascent) / 2;
    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (getWidth() - 2 * DeviceTool.getScreenDensity() * 4) / 2, centerPaint);
    canvas.drawText(percentText, x, y, textPaint);
    // Angle 270 is twelve o'clock in Android's clockwise-from-three-o'clock system; the progress
    // arc starts there and the track arc covers the rest of the circle.
    canvas.drawArc(arcRect, 270, sweepAngle, false, progressPaint);
    canvas.drawArc(arcRect, 270 + sweepAngle, 360 - sweepAngle, false, backgroundPaint);
    // A target of 99 or more is shown at once instead of stepping. Otherwise currentPercent rises
    // by one per frame, or drops to the target in a single step. Once currentPercent equals a
    // target below 99, no branch calls setNextAngle and redrawing stops.
    if (targetPercent >= 99) {
      currentPercent = targetPercent;
      setNextAngle(currentPercent);
    } else if (currentPercent < 100 && currentPercent < targetPercent) {
      ++currentPercent;
      setNextAngle(currentPercent);
    } else if (currentPercent > targetPercent) {
      currentPercent = targetPercent;
      setNextAngle(currentPercent);
    }
  }

  public void setAngle(int percent) {
    targetPercent = percent;
    // Redraws at the current value so onDraw runs and begins stepping toward the new target.
    setNextAngle(currentPercent);
  }
}
