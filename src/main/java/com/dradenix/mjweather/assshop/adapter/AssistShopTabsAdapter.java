/*
 * Binds a TabHost and a ViewPager so that each tab owns one pager page, backed by a fragment built
 * from a class and an argument bundle. addTab gives the tab spec empty placeholder content and
 * records its fragment class, and onTabChanged moves the pager to the selected tab's index.
 * instantiateItem looks up an existing fragment by a switcher tag built from the container id and
 * position, and otherwise creates one through getItem, which caches one instance per position.
 * findFragment depends on containerId, which is set only inside instantiateItem.
 */
package com.dradenix.mjweather.assshop.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * 装扮商店tab的adapter
 */
public class AssistShopTabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener {
	private final Context context;
	private final TabHost tabHost;
	private final ViewPager viewPager;
	/**
	 * The order of this list defines page positions, and getCount returns its size.
	 */
	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	/**
	 * A per-position cache, so repeated getItem calls for a position return the same fragment
	 * instance.
	 */
	private final ArrayMap<Integer, Fragment> fragments = new ArrayMap<Integer, Fragment>();
	/**
	 * Stays 0 until the pager first instantiates a page, so findFragment called before that builds
	 * tags with 0 as the view id.
	 */
	private int containerId;

	/**
	 * Holds what getItem needs to create a tab's fragment; the tag passed to the constructor is
	 * not kept.
	 */
	static final class TabInfo {
		private final Class<?> contentClass;
		private final Bundle args;

		TabInfo(String tag, Class<?> _class, Bundle _args) {
			contentClass = _class;
			args = _args;
		}
	}

	/**
	 * 虚假的TabContent
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context context;

		public DummyTabFactory(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			// A zero-sized view, so the TabHost shows only its tab strip while the pager shows the
			// fragment.
			View v = new View(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	/**
	 * The body is empty, so pages are never removed from the container and fragments stay added
	 * once created.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	public AssistShopTabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		context = activity;
		this.tabHost = tabHost;
		viewPager = pager;
		// Tab selection drives the pager through onTabChanged.
		this.tabHost.setOnTabChangedListener(this);
		viewPager.setAdapter(this);
	}

	/**
	 * Example: container id 100 and position 2 give "android:switcher:100:2", the tag used by both
	 * instantiateItem and findFragment.
	 */
	private static String makeSwitcherTag(int viewId, long id) {
		return "android:switcher:" + viewId + ":" + id;
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// The tab content is only a placeholder, because the real content lives in the pager page
		// at the same index.
		tabSpec.setContent(new DummyTabFactory(context));
		String tag = tabSpec.getTag();

		TabInfo tabInfo = new TabInfo(tag, clss, args);
		tabs.add(tabInfo);
		tabHost.addTab(tabSpec);
		// Tells the pager that getCount has grown by one.
		notifyDataSetChanged();
	}

	/**
	 * 通过position获取fragment
	 */
	public Fragment findFragment(int position) {
		Fragment fragment = null;
		String tag = makeSwitcherTag(containerId, position);
		fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(tag);
		return fragment;
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	/**
	 * 获取通过position获取相应的fragment
	 */
	@Override
	public Fragment getItem(int position) {
		TabInfo info = tabs.get(position);
		Fragment fragment = fragments.get(position);
		if (fragment == null) {
			// Creates the fragment by class name with the stored bundle as its arguments.
			fragment = Fragment.instantiate(context, info.contentClass.getName(), info.args);
			fragments.put(position, fragment);
		}
		return fragment;

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();

		// Keeps the first container id seen, for findFragment.
		if (containerId == 0) {
			containerId = container.getId();
		}
		String tag = makeSwitcherTag(container.getId(), position);
		Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(tag);

		// A fragment already in the manager under this tag is returned as is, so no second copy is
		// added to the container.
		if (fragment != null) {
			return (fragment);
		} else {
			fragment = getItem(position);
			ft.add(container.getId(), fragment, tag);
			setPrimaryItem(container, position, fragment);
			// Allows the commit even after state has been saved; executePendingTransactions then
			// adds the fragment at once, so a later findFragmentByTag finds it.
			ft.commitAllowingStateLoss();
			((FragmentActivity) context).getSupportFragmentManager().executePendingTransactions();
			return fragment;
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Uses the TabHost's current index rather than tabId, because tabs are added to the host
		// and to the list in the same order.
		int position = tabHost.getCurrentTab();
		viewPager.setCurrentItem(position);
	}

}
