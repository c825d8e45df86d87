/*
 * A ViewPager that can be inflated from layout XML; its onPageScrolled override only delegates to
 * the parent, so paging is unchanged.
 */
package com.dradenix.mjweather.scenestore;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class MulitPageViewPager extends ViewPager {

    public MulitPageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
    }
}
