/*
 * Takes touch gestures over from its children once a drag is more horizontal than vertical. The
 * down position is saved on ACTION_DOWN, and each ACTION_MOVE compares the horizontal and vertical
 * distances from it. Any other case falls through to RecyclerView's own interception.
 */
package com.dradenix.mjweather.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class WeatherRecyclerView extends RecyclerView {
    private float downX;
    private float downY;

    public WeatherRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                if (Math.abs(e.getX() - downX) < Math.abs(e.getY() - downY)){
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a move 30px right and 10px down returns true, so the rest of the
                // gesture goes to this view's onTouchEvent instead of the child.
                if (Math.abs(e.getX() - downX) > Math.abs(e.getY() - downY)){
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }
}
