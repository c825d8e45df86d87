/*
 * Measures a two-child layout whose height comes from a value given to setParentHeight, not from
 * the measure spec. The first child gets 64% of that height, the second gets the full height, and
 * this view becomes parentHeight plus that 64%. The second child's own children are split by
 * system orientation: stacked in portrait, side by side at half width each in landscape. onMeasure
 * keeps the last width spec so setParentHeight can rerun the same measurement.
 */
package com.dradenix.mjweather.shorttimedetail.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class ShortScrollerLinerLayout extends LinearLayout {
    /**
     * Set only through setParentHeight; while zero, no child is measured.
     */
    private int parentHeight;
    /**
     * Holds a MeasureSpec, not a pixel width; it is 0 until the first onMeasure.
     */
    private int measuredWidth;

    public ShortScrollerLinerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readOrientation();

    }

    public ShortScrollerLinerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readOrientation();
    }

    private int getParentHeight() {
        return parentHeight;
    }

    private void setHeight(int widthMeasureSpec) {
        int parentHeight = getParentHeight();
        int orientation = Resources.getSystem().getConfiguration().orientation;
        // For example, a parentHeight of 1000 gives a dayHeight of 640 and a measured height of
        // 1640.
        int dayHeight = (int) (parentHeight * 0.64F);
        int childCount = getChildCount();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Children are measured only when there are exactly two and the height is known;
            // otherwise only this view's size is set.
            if (childCount == 2 && parentHeight > 0) {
                View childDay = getChildAt(0);
                int measureSpec = MeasureSpec.makeMeasureSpec(dayHeight, MeasureSpec.EXACTLY);
                childDay.measure(widthMeasureSpec, measureSpec);

                LinearLayout childHour = (LinearLayout) getChildAt(1);
                childHour.setOrientation(LinearLayout.VERTICAL);
                int parentSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
                childHour.measure(widthMeasureSpec, parentSpec);

                // Re-measures the inner children after childHour.measure, overriding its split:
                // the first gets the remaining 36% (360 of 1000) and the second the same 64% as
                // the day child.
                View tempOne = childHour.getChildAt(0);
                int tempOneSpec = MeasureSpec.makeMeasureSpec(parentHeight - dayHeight, MeasureSpec.EXACTLY);
                tempOne.measure(widthMeasureSpec, tempOneSpec);
                View curve = childHour.getChildAt(1);
                curve.measure(widthMeasureSpec, measureSpec);
            }
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(widthSpecSize, parentHeight + dayHeight);
        } else {
            if (childCount == 2 && parentHeight > 0) {
                View childDay = getChildAt(0);
                int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
                int measureSpec = MeasureSpec.makeMeasureSpec(dayHeight, MeasureSpec.EXACTLY);
                childDay.measure(widthMeasureSpec, measureSpec);

                LinearLayout childHour = (LinearLayout) getChildAt(1);
                childHour.setOrientation(LinearLayout.HORIZONTAL);
                int parentSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
                childHour.measure(widthMeasureSpec, parentSpec);

                View tempOne = childHour.getChildAt(0);
                // Each inner child gets exactly half the width spec's size and the full
                // parentHeight.
                int tempSpec = MeasureSpec.makeMeasureSpec(widthSpecSize / 2, MeasureSpec.EXACTLY);
                int tempHeightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
                tempOne.measure(tempSpec, tempHeightSpec);
                View tempTwo = childHour.getChildAt(1);
                tempTwo.measure(tempSpec, tempHeightSpec);
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), parentHeight + dayHeight);
        }
    }

    public void readOrientation() {
        int orientation = Resources.getSystem().getConfiguration().orientation;
    }

    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
        setHeight(measuredWidth);
    }

    /**
     * super.onMeasure is not called and heightMeasureSpec is ignored; all sizing comes from
     * setHeight.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = widthMeasureSpec;
        setHeight(widthMeasureSpec);
    }
}
