/*
 * Widens when this ListView takes over a touch gesture. The down event stores the start Y and
 * pointer id. A later move only reaches ListView's own interception check once the finger has
 * moved vertically beyond the system touch slop. Until then it returns false, so children keep the
 * gesture. Other actions go straight to ListView.
 */
package com.dradenix.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.dradenix.tool.log.MJLogger;

public class InListListView extends ListView {
    /**
     * Scaled touch slop in pixels, read once at construction; the vertical distance a move must
     * exceed before interception is considered.
     */
    private int mTouchSlop;
    private int mDownY;
    private int mActivePointerId;

    public InListListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public InListListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mDownY = (int) ev.getY();
                // Only the first pointer of the down event is tracked; moves are measured against
                // this id and mDownY.
                mActivePointerId = ev.getPointerId(0);
                return super.onInterceptTouchEvent(ev);
            }
            case MotionEvent.ACTION_MOVE: {
                MJLogger.logError("ListView", "onInterceptTouchEvent:  ---------------------move");
                final int activePointerId = mActivePointerId;
                if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    // The tracked pointer is not in this event. The move is logged and not
                    // intercepted.
                    if (pointerIndex == -1) {
                        MJLogger.logError("ListView", "Invalid pointerId=" + activePointerId
                            + " in onInterceptTouchEvent");
                    } else {
                        int y = (int) ev.getY(pointerIndex);
                        // Example: slop 16, down at y=100. A move to 110 gives 10, not
                        // intercepted. A move to 120 gives 20, so ListView decides.
                        if (Math.abs(y - mDownY) > mTouchSlop) {
                            return super.onInterceptTouchEvent(ev);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onInterceptTouchEvent(ev);
            }
        }
        // Reached only from a move within slop or with an unusable pointer; the gesture is left to
        // the children.
        return false;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
