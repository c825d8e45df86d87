/*
 * Spinning arc view. startLoading runs an endless linear animator from 0 to 360 degrees; every
 * frame sets the arc's start angle and redraws. Detaching from the window cancels the animator.
 */
package com.dradenix.mjweather.weathercorrect.circle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc shown while a correction is being sent.
 */
public class CircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float startAngle;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.WHITE);
    }

    public void startLoading() {
        // Any running animator is cancelled first, so repeated calls leave a single animator.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, 360);
        // One 0 to 360 pass every 1000 ms: a full turn per second.
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // After reattaching, startLoading must be called again to spin.
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Inset by the whole stroke width so the stroke, centred on the oval, stays inside the
        // view: a 100 by 100 view with width 6 gives the oval (6, 6, 94, 94).
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A 270 degree sweep leaves a 90 degree gap; angles start at three o'clock and run
        // clockwise.
        canvas.drawArc(bounds, startAngle, 270, false, paint);
    }
}
