package com.dradenix.mjsunstroke.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping is disabled; scrollEnabled is never set true, so pages change only by
 * code.
 */
public class ViewPagerSlide extends ViewPager {
    private boolean scrollEnabled = false;

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent stops swipe handling.
        return scrollEnabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent mev) {
        return scrollEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pages' views are children in the order their fragments were added, not by page, so
        // the current page's view is taken from its fragment, which getItem returns retained.
        View view = ((FragmentPagerAdapter) getAdapter()).getItem(getCurrentItem()).getView();
        if (view != null) {
            // Measures the current page with unlimited height and makes the pager exactly that
            // tall, so height follows the shown page.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = view.getMeasuredHeight();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
