/*
 * A ViewPager that, on each dispatched touch event, asks its parent not to intercept, so ancestors
 * do not take its swipes away. It also intercepts a move once the horizontal step since the
 * previous event exceeds the touch slop. Exceptions thrown while dispatching are logged and
 * swallowed.
 */
package com.dradenix.mjweather.assshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.tool.log.MJLogger;

public class AssistSlipViewPager extends ViewPager {
    private float lastX;
    private int touchSlop;
    private boolean passThrough = false;


    public AssistSlipViewPager(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setInitialVelocity(int initialVelocity) {
    }

    /**
     * Needs layout params already set, as when the pager is in a parent. The new height applies on
     * the next layout pass.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams param = this.getLayoutParams();
        param.height = height;
        requestLayout();
        postInvalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (passThrough) {
            return super.dispatchTouchEvent(event);
        }
        ViewParent parent = getParent();
        if (parent != null) {
            try {
                parent.requestDisallowInterceptTouchEvent(true);
            } catch (Exception e) {
                MJLogger.e("AssistSlipViewPager", e);
            }

        }
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            MJLogger.e("AssistSlipViewPager", e);
            // A failed dispatch is reported as not handled instead of propagating.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (passThrough) {
            return super.onInterceptTouchEvent(event);
        }

        if ((MotionEventCompat.getActionMasked(event) & MotionEventCompat.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            float lastY = event.getY();
            int id = MotionEventCompat.getPointerId(event, 0);
        }

        float x = event.getX();
        // lastX is reset after every event, so this is the step since the previous event, not
        // since the down. For example, with a slop of 16, x going from 100 to 120 gives 20 and the
        // move is intercepted.
        float xDiff = Math.abs(x - lastX);

        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        lastX = event.getX();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (xDiff > touchSlop) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
