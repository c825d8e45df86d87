/*
 * Reports each horizontal scroll change to a single listener after the base class has handled it,
 * together with the byte tag set earlier. The tag is 0 until setScrollTag is called.
 */
package com.dradenix.mjweather.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller of the forecast trends: each scroll step goes to its listener with the
 * view's tag, so one listener can tell several scrollers apart.
 */
public class Day15Hour24HorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        /**
         * x and y are the new scroll offsets; oldX and oldY are the previous ones.
         */
        void onScroll(int x, int y, int oldX, int oldY, byte tag);
    }

    private OnScrollListener onScrollListener;
    /**
     * Defaults to 0, so all untagged scrollers report 0.
     */
    private byte scrollTag;

    public Day15Hour24HorizontalScrollView(Context context) {
        super(context);
    }

    public Day15Hour24HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Day15Hour24HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void setScrollTag(byte tag) {
        this.scrollTag = tag;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener the view still scrolls; only the report is skipped.
        if (onScrollListener != null) {
            onScrollListener.onScroll(l, t, oldl, oldt, scrollTag);
        }
    }
}
