package com.dradenix.newliveview.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.ViewPager;

/**
 * Treats horizontal scroll views as scrollable so the pager leaves their horizontal drags to them.
 */
public class PicDetailViewPager extends ViewPager {
    public PicDetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true for any HorizontalScrollView, even one already scrolled to its end, so a drag
     * over it never turns the page.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof HorizontalScrollView) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
