/*
 * A LinearLayout that acts as a nested-scrolling child on the vertical axis, so a parent can take
 * over flings that start inside it. Every event passed to dispatchTouchEvent first tries to start
 * a nested scroll, and a velocity tracker is created on ACTION_DOWN. On ACTION_UP a nonzero
 * vertical velocity is offered to the parent through the helper as a pre-fling. If the parent
 * takes it, the gesture ends there and the children never see that ACTION_UP; otherwise the event
 * continues to the normal LinearLayout dispatch.
 */
package com.dradenix.newliveview.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import com.dradenix.tool.log.MJLogger;

public class NestScrollChildLinearLayout extends LinearLayout implements NestedScrollingChild {
    /**
     * Upper bound that the ACTION_UP velocity is clamped to, taken from the system's scaled
     * configuration.
     */
    private int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private NestedScrollingChildHelper nestedScrollingHelper = new NestedScrollingChildHelper(this);

    public NestScrollChildLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestScrollChildLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);

        configuration.getScaledTouchSlop();
        //最小滑动开始速度
        configuration.getScaledMinimumFlingVelocity();
        //最大滑动速度
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        //setNestedScrollingEnabled应该在View初始化时进行设置
        nestedScrollingHelper.setNestedScrollingEnabled(true);
    }

    /**
     * A tracker kept from an earlier gesture is cleared rather than replaced, so each gesture
     * starts with no samples.
     */
    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * Setting the field to null stops addMovement in dispatchTouchEvent until the next ACTION_DOWN
     * creates a tracker again.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        // True means the parent consumed the pre-fling; dispatchTouchEvent then ends the gesture
        // itself.
        boolean b = nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
        MJLogger.log("NestTouchListener", "dispatchNestedPreFling  " + b);
        return b;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // A start is tried on every event until a parent accepts, so a parent can still be found
        // after the gesture has begun.
        if (!nestedScrollingHelper.hasNestedScrollingParent()) {
            nestedScrollingHelper.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initVelocityTracker();
                break;
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    //速度计算的时长单位为500毫秒
                    velocityTracker.computeCurrentVelocity(500, maxFlingVelocity);
                    //速率不为0时才需要交给父类处理
                    int initialVelocity = (int) velocityTracker.getYVelocity();
                    // With units of 500 the velocity is in pixels per half second: a finger moving
                    // at 2000 px/s reads as 1000, clamped to ±maxFlingVelocity. The int cast turns
                    // anything below 1 into 0, which skips the fling. The ACTION_UP itself is
                    // added to the tracker only after this, so the velocity comes from the samples
                    // up to the last move.
                    if (initialVelocity != 0) {
                        if (dispatchNestedPreFling(0, initialVelocity)) {
                            //将当前速率传给父类
                            dispatchNestedFling(0, initialVelocity, true);
                            nestedScrollingHelper.stopNestedScroll();
                            recycleVelocityTracker();
                            // Returning here skips super.dispatchTouchEvent, so the children do
                            // not receive this ACTION_UP.
                            return true;
                        }
                    }
                }
                // The nested scroll ends on every ACTION_UP that the parent did not take, whether
                // or not the velocity was zero.
                nestedScrollingHelper.stopNestedScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                nestedScrollingHelper.stopNestedScroll();
                break;
        }
        if (velocityTracker != null)
            velocityTracker.addMovement(ev);
        return super.dispatchTouchEvent(ev);
    }
}
