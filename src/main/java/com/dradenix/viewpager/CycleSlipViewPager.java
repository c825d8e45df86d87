/*
 * ViewPager that, unless disIntercept is set, asks its parent on every dispatched event and every
 * intercept check not to intercept. It takes a gesture over itself once a single move travels
 * further than the touch slop in x. Exceptions from the parent request or from ViewPager's
 * dispatch are logged, and a failed dispatch is reported as unhandled. initialVelocity is only
 * stored and returned here.
 */
package com.dradenix.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.tool.log.MJLogger;

public class CycleSlipViewPager extends ViewPager {
    private float   lastX;
    private int     touchSlop;
    private boolean disIntercept = false;


    public CycleSlipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public void setDisIntercept(boolean disIntercept) {
        this.disIntercept = disIntercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With disIntercept set, both touch methods fall back to plain ViewPager behaviour and the
        // parent is free to intercept.
        if (disIntercept) {
            return super.dispatchTouchEvent(ev);
        }
        ViewParent parent = getParent();
        if (null != parent) {
            try {
                parent.requestDisallowInterceptTouchEvent(true);
            } catch (Exception e) {
                MJLogger.e("CycleSlipViewPager", e);
            }
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            MJLogger.e("CycleSlipViewPager", e);
            return false;
        }
    }


    /**
     * 初始速度
     */
    private int initialVelocity;

    public int getInitialVelocity() {
        return initialVelocity;
    }

    public void setInitialVelocity(int initialVelocity) {
        this.initialVelocity = initialVelocity;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (disIntercept) {
            return super.onInterceptTouchEvent(event);
        }
        //从这点上应该是当手指放下的时候，以下条件成立
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            float lastY = event.getY();
            int activePointerId = MotionEventCompat.getPointerId(event, 0);
        }
        //x方向上的滑动距离
        float xDiff = Math.abs(event.getX() - lastX);
        ViewParent viewParent = getParent();
        // 请求父控件不要拦截事件
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(true);
        }
        lastX = event.getX();
        //移动距离超过touchSlop时自己拦截处理
        if (event.getAction() == MotionEvent.ACTION_MOVE && xDiff > touchSlop) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setHeight(int height) {
        // Needs layout params, so the view must already have them, as after being added to a
        // parent.
        getLayoutParams().height = height;
        postInvalidate();
    }


}
