/*
 * Feeds the fragments in a SparseArray to a ViewPager, using each key as a page position. Keys
 * must run from 0 to size-1, or getItem returns null for a missing position.
 */
package com.dradenix.user.frienddynamic;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class FriendDynamicAdapter extends FragmentPagerAdapter {

	private final SparseArray<Fragment> fragments;

	public FriendDynamicAdapter(FragmentManager fm, SparseArray<Fragment> fragments) {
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
