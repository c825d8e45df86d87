/*
 * A HorizontalScrollView that forwards every scroll change to a listener. On finger up it also
 * reports whether the finger ended left of where it went down. State restore failures are reported
 * through MJLogger and swallowed instead of thrown.
 */
package com.dradenix.mjweather.aqi.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.dradenix.tool.log.MJLogger;

public class HorizontalScrollChartParentView extends HorizontalScrollView {
    private OnScrollListener scrollListener;

    public HorizontalScrollChartParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollChartParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        try {
            super.onRestoreInstanceState(state);
        } catch (Exception e) {
            MJLogger.reportException(e);
        }
    }

    /**
     * X of the last ACTION_DOWN, compared with the ACTION_UP x to give the swipe direction.
     */
    int downX = -1;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (scrollListener != null) {
                    // True when the finger lifted to the left of its down position; the event
                    // still goes on to the normal scroll handling.
                    scrollListener.onSwipeEnd(ev.getX() < downX);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public interface OnScrollListener {
        void onSwipeEnd(boolean isLeft);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
