/*
 * Lets a parent observe a finger going down before any child handles it, and optionally consume
 * that gesture. On ACTION_DOWN the listener runs first. If it returns true, the event stops here.
 * Otherwise the event goes through a pointer-index check and then normal LinearLayout dispatch.
 */
package com.dradenix.mjweather.ipc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.dradenix.tool.log.MJLogger;

public class ActionDownListenerLinearLayout extends LinearLayout {

    /**
     * Returning true consumes the down event, so no child receives it. Returning false lets
     * dispatch continue as usual.
     */
    public interface OnActionDownListener {
        boolean onActionDown();
    }

    public OnActionDownListener actionDownListener;

    public ActionDownListenerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //手指按下时的监听，优先级高于子view
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (actionDownListener != null && actionDownListener.onActionDown()) {
                return true;
            }
        }
        //如果index为 -1 说明多点控制无效，直接返回；super.dispatchTouchEvent(event) 的异常会被捕捉，不会crash
        int index = event.findPointerIndex(event.getPointerId(0));
        // A negative index means the event's first pointer id cannot be resolved. In that case the
        // event is logged and reported as not handled, without reaching any child.
        if (index < 0) {
            MJLogger.log("ActionDownListenerLinearLayout", "index : " + index);
            return false;
        }
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {

        }
        return false;

    }

    public ActionDownListenerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnActionDownListener(OnActionDownListener actionDownListener) {
        this.actionDownListener = actionDownListener;
    }
}
