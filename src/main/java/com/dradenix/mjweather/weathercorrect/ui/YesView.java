/*
 * Draws a check mark that traces itself from start to end as an animated progress value goes from
 * 0 to 100. onSizeChanged turns the view size into a three-point polyline held by a PathMeasure.
 * setProgress, called by the animator, copies the first part of that polyline into the drawn path
 * and redraws. Until startProgressAnimation runs, the drawn path is empty, so nothing is visible.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dradenix.mjweather.R;
import com.dradenix.tool.DeviceTool;

public class YesView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    /**
     * Measures the full check-mark polyline. It stays null until the first onSizeChanged, and
     * setProgress does nothing before then.
     */
    private PathMeasure pathMeasure;


    public YesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public YesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2dp wide: the 2 is scaled by screen density, so a density of 3 gives a 6px
        // stroke.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.white_50p));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(DeviceTool.dpToPx(1.0F)));
    }

    public void startProgressAnimation() {
        setVisibility(VISIBLE);
        // The animator finds setProgress by reflection from the property name "progress", so the
        // name and the float parameter must stay as they are.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", 0, 100);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // check mark polyline, points relative to the view size
        float xScale = w;
        float yScale = h;
        // Example for a 48x48 view: the points are (6,22), (20,36) and (44,12). The two legs are
        // about 19.8 and 33.9 long, about 53.7 in total.
        PointF point1 = new PointF(xScale * 0.125F, yScale * 0.45833334F);
        PointF point2 = new PointF(xScale * 0.41666666F, yScale * 0.75F);
        PointF point3 = new PointF(xScale * 0.9166667F, yScale * 0.25F);
        Path points = new Path();
        points.moveTo(point1.x, point1.y);
        points.lineTo(point2.x, point2.y);
        points.lineTo(point3.x, point3.y);
        pathMeasure = new PathMeasure(points, false);

    }

    @Keep
    public void setProgress(float progress) {
        if (path == null || pathMeasure == null) {
            return;
        }
        path.reset();
        // The percentage is mapped to a distance along the polyline. In the 48x48 example,
        // progress 50 gives about 26.9, which is just past the corner at (20,36).
        float value = progress / 100 * pathMeasure.getLength();
        pathMeasure.getSegment(0, value, path, true);
        // This adds a zero-length operation after getSegment so the segment still renders on
        // hardware-accelerated canvases on older platform versions.
        path.rLineTo(0, 0);
        invalidate();
    }
}
