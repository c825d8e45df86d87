/*
 * A FragmentPagerAdapter that serves the given fragments by position and reports their count from
 * the list.
 */
package com.dradenix.novice.tutorial.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 新手引导: the tutorial pages, in order.
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragments;

    public FragmentPageAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        // Keeps the caller's list itself, so changing that list changes the pages.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only for positions that have no fragment in the manager yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
