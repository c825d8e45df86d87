/*
 * ScrollView that tells one optional listener about each touch-move event it receives, then
 * scrolls as usual.
 */
package com.dradenix.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ListenScrollView extends ScrollView {

    private ScrollListener scrollListener = null;
    
    public ListenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int eventAction = ev.getAction();
        if (eventAction == MotionEvent.ACTION_MOVE) {
            // With no listener set, moves are only scrolled.
            if (null != scrollListener) {
                scrollListener.onTouchMove();
            }
        }
        // The callback runs before ScrollView handles the move, and the return value is
        // ScrollView's own.
        return super.onTouchEvent(ev);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }
    
    public interface ScrollListener {
        void onTouchMove();
    }
}
