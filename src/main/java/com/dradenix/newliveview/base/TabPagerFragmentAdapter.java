/*
 * Feeds a ViewPager one fragment per page, looked up in a map keyed by page index. The page count
 * is the map size, so the keys must run from 0 to size minus one.
 */
package com.dradenix.newliveview.base;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of a tabbed live-view screen, one fragment per page index of the map.
 */
public class TabPagerFragmentAdapter extends FragmentPagerAdapter {

    private final ArrayMap<Integer, ? extends Fragment> fragments;

    public TabPagerFragmentAdapter(FragmentManager fm, ArrayMap<Integer, ? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A missing key returns null, so every index below getCount must have an entry.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
