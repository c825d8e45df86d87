/*
 * LinearLayout whose height animates between a collapsed size and the tallest height it has
 * measured. onMeasure records both sizes: the full height is the largest measured height so far,
 * and the collapsed height is the first non-empty child's height times showMinLines plus vertical
 * padding. When a new maximum is first recorded, onMeasure writes the collapsed height into the
 * layout params, so the view shows collapsed from the next layout pass. expand and collapse only
 * animate layout params height between these recorded values, so they need at least one measure
 * pass with a non-empty child first; before that, both values are 0.
 */
package com.dradenix.newliveview.detail;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public class ExpandableLinerLayout extends LinearLayout {

    private String tag = "ExpandableLinerLayout";
    private boolean debug;
    /**
     * Measured height from the latest onMeasure, which is where collapse starts from.
     */
    private int currentHeight = 0;
    /**
     * Largest measured height seen so far; it only grows, and expand animates up to it.
     */
    private int saveHeight;

    private int showMinLines = 1;
    /**
     * Zero until onMeasure has seen a child with a non-zero height.
     */
    private int minHeight;
    private int duration = 500;
    /**
     * Height of one "line": the first child whose measured height is not zero.
     */
    private int childHeight;

    public ExpandableLinerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Animates the height from minHeight up to the largest height measured so far, one frame at a
     * time.
     */
    public void expand() {
        ValueAnimator anim = ValueAnimator.ofInt(minHeight, saveHeight);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Each frame writes the new height into the layout params and requests layout, so
                // the change takes effect.
                getLayoutParams().height = value;
                requestLayout();
                invalidate();
            }
        });
        anim.start();
    }

    /**
     * Animates the height from the last measured height back down to minHeight.
     */
    public void collapse() {
        ValueAnimator anim = ValueAnimator.ofInt(currentHeight, minHeight);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                getLayoutParams().height = value;
                requestLayout();
                invalidate();
            }
        });
        anim.start();
    }

    public boolean isCollapsed() {
        // True while the measured height is below the recorded maximum.
        return currentHeight < saveHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        currentHeight = getMeasuredHeight();
        // The loop stops at the first child with a non-zero height; if every child measures 0, the
        // check below returns before any saved height changes.
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childHeight = childView.getMeasuredHeight();
            if (childHeight != 0) {
                break;
            }
        }
        if (childHeight == 0) {
            return;
        }
        // Example: each child is 40px, showMinLines is 1 and padding is 8 top and 8 bottom, so
        // minHeight = 40*1+8+8 = 56; a first full measure of 200 sets saveHeight to 200 and layout
        // height to 56, after which currentHeight becomes 56 and isCollapsed returns true.
        if (saveHeight < currentHeight) {
            saveHeight = currentHeight;
            minHeight = childHeight * showMinLines + getPaddingBottom() + getPaddingTop();
            ViewGroup.LayoutParams vl = getLayoutParams();
            vl.height = minHeight;
            if (debug) {
                String message = "minHeight :" + minHeight + "  saveHeight :" + saveHeight;
            }
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * minHeight is only recomputed when a taller height is measured, so a new line count has no
     * effect unless saveHeight grows again.
     */
    public void setShowMinLines(int lines){
        this.showMinLines = lines;
        requestLayout();
    }
}
