/*
 * Serves ViewPager pages from a map keyed by position. getCount is the map size, and getItem looks
 * up the Integer key equal to the requested position.
 */
package com.dradenix.user.homepage;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dradenix.user.homepage.fragment.UserCenterBaseFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final ArrayMap<Integer,UserCenterBaseFragment> fragments;

    public TabPagerAdapter(FragmentManager fm, ArrayMap<Integer,UserCenterBaseFragment> _fragments) {
        super(fm);
        fragments = _fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Keys must run from 0 to size minus 1. A missing key makes ArrayMap return null.
        return fragments.get(position);
    }
}
