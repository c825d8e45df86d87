/*
 * Forwards touches only when they land on a visible grandchild. For each visible DressWindow,
 * LabelWindow or RelativeLayout child, it compares the touch's raw screen coordinates with the
 * on-screen bounds of that child's visible children. A touch that hits none of them hides the
 * whole container and is reported as unhandled, so a tap outside the shown labels dismisses it.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class WindowView extends RelativeLayout {

    public WindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean hitTestChildren(MotionEvent ev) {
        int childCount = getChildCount();
        // Raw coordinates are screen-relative, matching the getLocationOnScreen bounds they are
        // compared with.
        float touchX = ev.getRawX();
        float touchY = ev.getRawY();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                // LabelWindow extends RelativeLayout, so the RelativeLayout test alone already
                // admits it.
                if (child instanceof DressWindow || child instanceof LabelWindow || child instanceof RelativeLayout) {
                    boolean hit = isPointInChild((ViewGroup) child, touchX, touchY);
                    if (hit) {
                        return hit;
                    }
                }
            }
        }
        return false;
    }

    private boolean isPointInChild(ViewGroup parent, float touchX, float touchY) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int left = location[0];
                int top = location[1];
                int right = left + view.getWidth();
                int bottom = top + view.getHeight();
                // Edges are inclusive: a view 100 pixels wide at left 20 accepts x from 20 to 120.
                if (touchY >= top && touchY <= bottom && touchX >= left && touchX <= right) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (hitTestChildren(ev)) {
            return super.dispatchTouchEvent(ev);
        } else {
            // Returning false for a missed down event means this view receives no further events
            // of that gesture.
            setVisibility(View.GONE);
        }
        return false;
    }
}
