/*
 * Supplies a fixed list of TyphoonTopCardFragment pages to a ViewPager through
 * FragmentPagerAdapter. The page count is the list's size, and each position returns the fragment
 * stored at that same index.
 */
package com.dradenix.mjweather.typhoon.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dradenix.mjweather.typhoon.TyphoonTopCardFragment;

import java.util.List;

public class TyphoonDetailPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference as passed in, so later changes to the caller's list show up in getCount
     * and getItem.
     */
    private List<TyphoonTopCardFragment> fragments;

    public TyphoonDetailPagerAdapter(FragmentManager fm, List<TyphoonTopCardFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
