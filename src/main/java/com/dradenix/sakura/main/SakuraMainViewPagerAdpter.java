/*
 * Pager adapter holding two home tab fragments, whose "location" arguments 0 and 1 select each
 * fragment's tab type. instantiateItem swaps in whatever fragment the base class returns, which
 * may be a restored instance. This way getItem and getPicUrlAt reach the fragment that is actually
 * shown.
 */
package com.dradenix.sakura.main;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class SakuraMainViewPagerAdpter extends FragmentStatePagerAdapter {

	private Fragment chinaFragment;
	private Fragment japanFragment;

	public SakuraMainViewPagerAdpter(FragmentManager fm) {
		super(fm);
		chinaFragment = new SakuraMainFragment();
		japanFragment = new SakuraMainFragment();
		Bundle chinaBundle = new Bundle();
		chinaBundle.putInt("location", 0);
		chinaFragment.setArguments(chinaBundle);
		Bundle jpBundle = new Bundle();
		jpBundle.putInt("location", 1);
		japanFragment.setArguments(jpBundle);
	}

	public String getPicUrlAt(int position) {
			// The cast holds because both pages are SakuraMainFragment instances.
			return ((SakuraMainFragment) getItem(position)).getPicUrl();
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 yields the second fragment.
		if (position == 0) {
			return chinaFragment;
		}
		return japanFragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		if (position == 0) {
			chinaFragment = fragment;
		} else {
			japanFragment = fragment;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0) {
			return "国内";
		}
		return "日本";
	}
}
