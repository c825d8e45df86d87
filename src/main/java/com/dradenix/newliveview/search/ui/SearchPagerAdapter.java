/*
 * Feeds a view pager with the search tab fragments from a SparseArray supplied by the caller.
 * getItem looks the position up as a key, so the keys must run from 0 to size minus 1; a missing
 * key returns null. FragmentPagerAdapter calls getItem only when it first creates the fragment for
 * a page.
 */
package com.dradenix.newliveview.search.ui;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class SearchPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds the caller's array by reference, so the page count follows that array's size.
     */
    private final SparseArray<BaseSearchFragment> fragments;

    public SearchPagerAdapter(FragmentManager fm, SparseArray<BaseSearchFragment> fragments) {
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
