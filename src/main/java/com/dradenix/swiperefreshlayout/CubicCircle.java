/*
 * Draws the pull-down indicator: a small circle that descends from above the view toward a larger
 * circle fixed at its center, joined to it by a filled neck. setPercent eases the pull progress,
 * recomputes radii and points in updatePoints and invalidates, so onDraw paints the neck and both
 * circles. onSizeChanged must run before setPercent, because updatePoints reads the centerPoint it
 * creates.
 */
package com.dradenix.swiperefreshlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.tool.DeviceTool;

/**
 * 下拉时绘制的贝塞尔曲线连接的两个圆。
 *
 * 需要调用 {@link #setPercent(float)}方法，设置绘制进度.
 */
public class CubicCircle extends View {

    private Paint paint;
    private Path path;
    private Point[] innerPoints;// must be 2 point
    private Point[] outerPoints;// must be 2 point
    private Point[] controlPoints;
    private Point centerPoint, pivotPoint;
    private int largeRadius;
    private int smallRadius;
    private float percent;
    private int viewHeight;
    private int centerX;

    public CubicCircle(Context context) {
        this(context, null);
    }

    public CubicCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CubicCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        pivotPoint = new Point();
        smallRadius = DeviceTool.dpToPx(4f);
        largeRadius = DeviceTool.dpToPx(7f);
        innerPoints = new Point[2];
        outerPoints = new Point[2];
        controlPoints = new Point[2];
        paint = new Paint();
        paint.setColor(0xFFD9D9D9);
        paint.setAntiAlias(true);
        path = new Path();
    }

    public void resetAnimation() {
        if (path != null) {
            path.reset();
        }
        this.percent = 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero means setPercent has not run since creation or resetAnimation, so the point arrays
        // may still hold nulls; nothing is drawn.
        if (percent == 0)
            return;
        canvas.save();
        path.reset();
        // Outline: small circle's left edge to large circle's left edge, across to its right edge,
        // back to the small circle's right edge, then closed.
        path.moveTo(innerPoints[0].x, innerPoints[0].y);// innerPoint.x, innerPoint.y
        // control point, include innerPoint and outerPoint
        path.quadTo(
                controlPoints[0].x,
                controlPoints[0].y,
                outerPoints[0].x,
                outerPoints[0].y
        );
        path.lineTo(
                outerPoints[1].x,
                outerPoints[1].y
        );
        path.quadTo(
                controlPoints[1].x,
                controlPoints[1].y,
                innerPoints[1].x,
                innerPoints[1].y
        );
        path.close();
        canvas.drawPath(path, paint);
        canvas.drawCircle(pivotPoint.x, pivotPoint.y, smallRadius, paint);
        canvas.drawCircle(centerPoint.x, centerPoint.y, largeRadius, paint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = this.getMeasuredHeight();
        // Horizontal center is half the screen width, not w; vertical center is half the measured
        // height.
        centerX = DeviceTool.getScreenWidth() / 2;
        centerPoint = new Point(centerX, viewHeight / 2);
    }

    /**
     * Linear in percent from 0 to 1: small radius 4dp to 2dp, large radius 7dp to 6dp, small
     * circle center y from -smallRadius to viewHeight / 2. At density 1, percent 0.5, viewHeight
     * 200: smallRadius 3, y = -3 + 103 * 0.5 = 48.5, cast to 48.
     */
    private void updatePoints() {
        // smallRadius
        smallRadius = (int) (DeviceTool.dpToPx(4f) + (DeviceTool.dpToPx(2f) -
                DeviceTool.dpToPx(4f)) * percent);
        largeRadius = (int) (DeviceTool.dpToPx(7f) + (DeviceTool.dpToPx(6f) - DeviceTool.dpToPx(7f)) * percent);
        // pivotPoint
        pivotPoint.set(centerX, (int) (-smallRadius + (viewHeight / 2 - (-smallRadius)) * percent));
        // controlPoints
        controlPoints[0] = new Point(pivotPoint.x - smallRadius, pivotPoint.y);
        // Each control point equals the matching inner point, so the quadTo segments in onDraw run
        // as straight lines.
        controlPoints[1] = new Point(pivotPoint.x + smallRadius, pivotPoint.y);
        // outerPoints
        outerPoints = createPointPair(centerPoint, largeRadius);
        // innerPoints
        innerPoints = createPointPair(pivotPoint, smallRadius);
    }

    /**
     * Index 0 is the left end of the horizontal diameter and index 1 the right; onDraw depends on
     * that order.
     */
    private Point[] createPointPair(Point center, int radius) {
        return new Point[]{new Point(center.x - radius, center.y), new Point(center.x + radius,
                center.y)};
    }

    public void setPercent(float value) {
        // The 25th power keeps progress near zero until the pull is nearly full: 0.5 gives about
        // 3e-8, 0.9 about 0.072, 1 gives 1.
        this.percent = (float) Math.pow(value, 25);
        updatePoints();
        invalidate();
    }


}
