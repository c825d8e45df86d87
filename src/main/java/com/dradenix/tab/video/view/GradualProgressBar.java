/*
 * Draws one filled rectangle from the left whose width is fraction times the view width.
 * startProgressAnimation drives fraction from 0 to MAX_FRACTION on a decelerating curve, and each
 * update stores the value and invalidates so onDraw repaints. stopAnimation cancels the animator
 * and empties the bar.
 */
package com.dradenix.tab.video.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A thin loading bar over the video: it grows from the left towards the right and slows down as
 * it nears the end, until the video starts and the bar is stopped.
 */
public class GradualProgressBar extends View {

    /**
     * The animation ends at 95 percent of the width and stays there until it is stopped.
     */
    private static final float MAX_FRACTION = 0.95f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public GradualProgressBar(Context context) {
        this(context, null);
    }

    public GradualProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF4294EA);
    }

    /**
     * Grows the bar to nearly full over the given time.
     */
    public void startProgressAnimation(long duration) {
        // Cancels any running bar first, so repeated calls restart from 0 instead of stacking
        // animators.
        stopAnimation();
        animator = ValueAnimator.ofFloat(0f, MAX_FRACTION);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Stopping also empties the bar, so nothing is drawn until the next start.
        fraction = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: width 1000 and fraction 0.5 fill pixels 0 to 500 across the full height.
        canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), paint);
    }
}
