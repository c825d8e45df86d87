/*
 * Pages a ViewPager over AbsRankRootFragment instances supplied by the caller. setRootFragments
 * stores the list by reference and notifies. getCount reports zero until a list is set, so the
 * pager requests no pages and getItem's null branch is not reached through it.
 */
package com.dradenix.newliveview.rank.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dradenix.newliveview.rank.ui.AbsRankRootFragment;

import java.util.List;

public class RankRootAdapter extends FragmentPagerAdapter {
    private List<AbsRankRootFragment> rootFragments;

    public RankRootAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setRootFragments(List<AbsRankRootFragment> rootFragments) {
        this.rootFragments = rootFragments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rootFragments == null ? 0 : rootFragments.size();
    }

    @Override
    public Fragment getItem(int position) {


        return rootFragments == null ? null : rootFragments.get(position);
    }
}
