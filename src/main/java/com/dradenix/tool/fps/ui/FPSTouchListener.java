/*
 * Lets the user drag a floating window. On touch down it saves the window's layout position and
 * the raw screen point of the touch. On each move it shifts the layout by how far the finger has
 * travelled and applies it through the window manager. On touch up it fires a click. Every event
 * goes to the gesture detector first, and returning false leaves the event unconsumed.
 */
package com.dradenix.tool.fps.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class FPSTouchListener implements View.OnTouchListener {
    private WindowManager.LayoutParams layoutParams;
    private int startParamX;
    private int startParamY;
    private float touchStartX;
    private float touchStartY;
    private WindowManager windowManager;
    private GestureDetector gestureDetector;

    public FPSTouchListener(WindowManager.LayoutParams layoutParams, WindowManager windowManager, GestureDetector gestureDetector) {
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startParamX = layoutParams.x;
                startParamY = layoutParams.y;
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the down point, not from the previous move. With a
                // start x of 20 and a down at raw x 100, a move to raw x 150 puts the window at x
                // 70.
                layoutParams.x = startParamX + (int) (event.getRawX() - touchStartX);
                layoutParams.y = startParamY + (int) (event.getRawY() - touchStartY);
                windowManager.updateViewLayout(v, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
        }
        return false;
    }
}
