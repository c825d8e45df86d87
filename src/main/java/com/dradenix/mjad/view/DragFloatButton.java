/*
 * Floating image button that follows the finger and, on release, bounces to the side where the
 * finger was let go. Horizontal bounds reach past both screen edges by the drag-float dimension.
 * Vertical bounds run from the status bar to the screen height, less any bottom distance.
 * onTouchEvent consumes the gesture only when it counts as a drag, so a tap still reaches normal
 * click handling.
 */
package com.dradenix.mjad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.dradenix.mjad.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

/**
 * 可拖拽的悬浮按钮，松手后吸附到左右边缘
 */
public class DragFloatButton extends ImageView {
    private int lastTouchX; // 最后一次触摸的x坐标
    private int lastTouchY;// 最后一次触摸的y坐标
    private boolean dragging;
    private int minX;//设置悬浮窗的可移动区域
    private int maxX;//设置悬浮窗的可移动区域
    private int maxY;//设置悬浮窗的可移动区域
    private int minY;//设置悬浮窗的可移动区域
    private int downX;
    private int midX;//左右吸附的分界X坐标
    private int downY;

    public DragFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragFloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Starts at the left bound, half way down the screen. Example: a 1080-pixel screen with a
     * 20-pixel dimension gives minX -20, maxX 1100 and midX 550.
     */
    private void init() {
        minX = (int) -DeviceTool.getDimension(R.dimen.mj_ad_drag_float_left);
        maxX = (int) (DeviceTool.getScreenWidth() + DeviceTool.getDimension(R.dimen.mj_ad_drag_float_left));
        midX = (int) (maxX / 2.0f);
        maxY = DeviceTool.getScreenHeight();
        minY = DeviceTool.getStatusBarHeight();
        setX(minX);
        setY(maxY / 2.0f);
    }

    /**
     * Recomputes the right and bottom bounds from the current screen size, which drops any
     * setBottomDistance reduction; minX and minY keep their init values.
     */
    public void resetPosition() {
        maxX = (int) (DeviceTool.getScreenWidth() + DeviceTool.getDimension(R.dimen.mj_ad_drag_float_left));
        midX = (int) (maxX / 2.0f);
        maxY = DeviceTool.getScreenHeight();
        setX(minX);
        setY(maxY / 2.0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // If the view is not clickable, the base handler returns false for this down event and
            // later move and up events are not delivered.
            case MotionEvent.ACTION_DOWN: {
                dragging = false;
                //禁止父布局拦截触摸事件
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = rawX;
                lastTouchY = rawY;
                downX = rawX;
                downY = rawY;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                dragging = true;
                // Moves by the finger's raw delta since the last event, then clamps the view
                // inside the bounds using its current size.
                int dx = rawX - lastTouchX;
                int dy = rawY - lastTouchY;
                float dragx = getX() + dx;
                float dragy = getY() + dy;
                if (dragx < minX)
                    dragx = minX;
                else if (dragx > maxX - getWidth())
                    dragx = maxX - getWidth();
                if (dragy < minY)
                    dragy = minY;
                else if (dragy + getHeight() > maxY)
                    dragy = maxY - getHeight();
                setX(dragx);
                setY(dragy);
                lastTouchX = rawX;
                lastTouchY = rawY;
                break;
            }

            case MotionEvent.ACTION_UP: {
                int slopx = rawX - downX;
                int slopy = rawY - downY;
                MJLogger.log("sea", "sea float isDrag：" + dragging);
                // It is a drag only if a move event arrived and the finger ended at least the
                // touch slop away from the down point on either axis.
                dragging = dragging && (Math.abs(slopx) >= ViewConfiguration.get(getContext()).getScaledTouchSlop() || Math.abs(slopy) >= ViewConfiguration.get(getContext()).getScaledTouchSlop());
                if (dragging) {
                    // Clears the pressed state the base class set on down.
                    setPressed(false);
                    // The side is chosen by the finger's x, not the view's: releasing at 600 with
                    // midX 550 animates to maxX minus the width.
                    if (rawX >= midX) {
                        animate()
                                .setInterpolator(new BounceInterpolator())
                                .setDuration(300)
                                .xBy(maxX - getWidth() - getX())
                                .start();
                    } else {
                        animate()
                                .setInterpolator(new BounceInterpolator())
                                .setDuration(300)
                                .xBy(minX - getX())
                                .start();
                    }
                } else {
                    MJLogger.log("sea", "sea float isDrag2：" + dragging);
                }
                break;
            }

        }
        //如果是拖拽则消耗事件，否则正常传递即可。

        return dragging || super.onTouchEvent(event);
    }

    /**
     * 设置底部距离
     */
    public void setBottomDistance(int bottom) {
        // Each call subtracts again, so repeated calls add up.
        maxY -= bottom;
    }

    /**
     * 放到左侧或右侧，并按底部边距设置Y坐标
     */
    public void setDistanceXY(boolean isLeft) {
        if (isLeft) {
            setX(minX);
        } else {
            // Uses the blocking-icon dimension rather than the measured width.
            setX(maxX - DeviceTool.getDimension(R.dimen.mj_ad_blocking_icon_size));
        }
        setY(maxY - DeviceTool.getDimension(R.dimen.mj_ad_drag_float_bottom) - DeviceTool.getDimension(R.dimen.mj_ad_blocking_icon_size));
    }

}
