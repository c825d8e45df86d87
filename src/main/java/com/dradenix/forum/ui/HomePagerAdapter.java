/*
 * Two-page pager whose fragments are created once in the constructor and looked up by position 0
 * or 1; getCount is the map size.
 */
package com.dradenix.forum.ui;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class HomePagerAdapter extends FragmentPagerAdapter{

	private final ArrayMap<Integer, Fragment> fragments = new ArrayMap<>();

	public HomePagerAdapter(FragmentManager fm) {
		super(fm);
		fragments.put(0, new ForumMainFragment());
		fragments.put(1, new GroupFragment());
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
