/*
 * Supplies the PostListFragment pages of a view pager from a map keyed by page position; the page
 * count is the map size.
 */
package com.dradenix.forum.ui;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class PostTabPagerAdapter extends FragmentPagerAdapter {

	private final ArrayMap<Integer, PostListFragment> pages;

	public PostTabPagerAdapter(FragmentManager fm, ArrayMap<Integer, PostListFragment> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Fragment getItem(int position) {
		// The position is boxed and used as a map key, not an index, so each position from 0 to
		// count minus 1 needs its own entry.
		return pages.get(position);
	}
}
