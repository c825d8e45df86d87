/*
 * Feeds a view pager from a sparse array of fragments that the caller passes in and keeps a
 * reference to.
 */
package com.dradenix.user.message;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dradenix.user.message.fragment.BaseMsgFragment;

public class MsgLiveViewPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<BaseMsgFragment> fragments;

    public MsgLiveViewPagerAdapter(FragmentManager fm, SparseArray<BaseMsgFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // SparseArray.get looks up by key, not by index, so keys must run from 0 to size-1; a
        // missing key returns null.
        return fragments.get(position);
    }
}
