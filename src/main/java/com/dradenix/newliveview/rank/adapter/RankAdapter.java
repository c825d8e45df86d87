/*
 * Pages a ViewPager over a fragment list supplied by the caller. setFragments stores the list by
 * reference and notifies; until a list is set there are zero pages. Later changes to that list
 * need another notify.
 */
package com.dradenix.newliveview.rank.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class RankAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public RankAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {

        return fragments == null ? null : fragments.get(position);
    }
}
