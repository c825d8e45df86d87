/*
 * ViewPager that decides per gesture whether a drag is horizontal and tells its parent whether to
 * keep out of it. dispatchTouchEvent records the first pointer and the down point, then on each
 * move compares horizontal to vertical travel; up or cancel resets that state. The result is
 * exposed through isHorizontalDrag for the SwipeRefreshController interface. Its height is capped
 * at the bottom of the window's visible frame minus reduceHeight.
 */
package com.dradenix.viewpager;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.tool.DeviceTool;

public class CeilViewPager extends ViewPager implements SwipeRefreshLayout.SwipeRefreshController {
    /**
     * 测量时需要减去的高度
     */
    private int         reduceHeight     = 0;
    /**
     * 当前正在使用的pointerId
     */
    private int         activePointerId  = -1;
    /**
     * Set on each move and cleared on up or cancel; read by isHorizontalDrag.
     */
    boolean             horizontalDrag   ;
    private int         downX;
    private int         downY;
    private Rect visibleFrame;

    public CeilViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVisibleFrame();

    }

    private void initVisibleFrame() {
        visibleFrame = new Rect();
    }

    /**
     * 检查是否由水平拉动(当水平角度偏移达到一定值时认为是水平滑动，此时应让ViewPager消费事件)
     * @param event
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // 保持正在使用的手指(用于处理多点触屏问题)
                activePointerId = event.getPointerId(0);
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Claims the gesture from the start so the parent cannot intercept before the
                // first move decides the direction.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                int currMoveX = (int) event.getX();
                int currMoveY = (int) event.getY();
                //偏移角度
                double degree = 0.4;
                // A move counts as horizontal when its x travel exceeds 0.4 times its y travel: dx
                // 10, dy 20 gives 10 > 8, horizontal; dx 5, dy 20 gives 5 < 8, so the parent may
                // intercept again.
                if (Math.abs(currMoveX - downX) > Math.abs(currMoveY - downY) * degree) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    horizontalDrag = true;
                } else {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    horizontalDrag = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                horizontalDrag = false;
                this.getParent().requestDisallowInterceptTouchEvent(false);
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_UP:
                horizontalDrag = false;
                this.getParent().requestDisallowInterceptTouchEvent(false);
                activePointerId = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 只拦截当前活动的手指上的事件(可以有效处理多点触屏)
     * @param event
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return event.findPointerIndex(activePointerId) >= 0
               && super.onInterceptTouchEvent(event);
    }

    /**
     * 设置ViewPager的高度
     * @param reduceHeight 实际ViewPager需要减前的高度
     */
    public void setReduceHeight(int reduceHeight) {
        this.reduceHeight = reduceHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int windowHeight = DeviceTool.getScreenHeight();

        View rootView = getRootView();
        if (null != rootView && null != visibleFrame) {
            // The visible frame's bottom leaves out area covered below it, such as the soft
            // keyboard, so a frame bottom of 1800 with reduceHeight 300 limits the pager to 1500
            // pixels.
            rootView.getWindowVisibleDisplayFrame(visibleFrame);
            windowHeight = visibleFrame.bottom;
        }

        heightMeasureSpec = MeasureSpec
                .makeMeasureSpec(windowHeight - reduceHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean isHorizontalDrag() {
        return horizontalDrag;
    }

}
