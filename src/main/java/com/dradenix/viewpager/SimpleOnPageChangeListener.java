/*
 * Implements every ViewPager.OnPageChangeListener callback as an empty method, so a subclass
 * overrides only the callbacks it needs.
 */
package com.dradenix.viewpager;

import androidx.viewpager.widget.ViewPager;

public class SimpleOnPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
