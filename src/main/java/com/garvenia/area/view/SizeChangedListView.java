/*
 * List view that forwards size changes to a single settable listener, but only when the height
 * changes. Changes to width alone are not reported.
 */
package com.garvenia.area.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SizeChangedListView extends ListView {
    public SizeChangedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SizeChangedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnSizeChangedListener sizeChangedListener;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs first, so the listener sees a list that has already handled its new
        // size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (h != oldh && sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops the notifications.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    public interface OnSizeChangedListener {
        public void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
