/*
 * ViewPager whose scrolling can be switched off with setCanScroll; while it is off, every scrollTo
 * call on it is dropped.
 */
package com.dradenix.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ScrollEnableViewPager extends ViewPager {

    private boolean canScroll = true;

    public ScrollEnableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void scrollTo(int x, int y) {
        if (canScroll) {
            super.scrollTo(x, y);
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
