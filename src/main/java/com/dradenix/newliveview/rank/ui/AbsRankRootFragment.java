/*
 * Hosts a set of ranking pages in a ViewPager with an IndicatorView tab strip, and leaves the tab
 * titles and page fragments to subclasses. initFields reads the starting position from the
 * arguments, and createView finds the two views. loadData then joins the titles, adapter and
 * pager, and turns to the page that the starting position maps to.
 */
package com.dradenix.newliveview.rank.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.mjweather.ipc.view.IndicatorView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseFragment;
import com.dradenix.newliveview.rank.adapter.RankAdapter;

import java.util.List;

public abstract class AbsRankRootFragment extends BaseFragment
{
	/**
	 * Read from key_init_position. It stays 0 when there are no arguments, and the switch below
	 * then selects no page.
	 */
	protected int initPosition = 0;
	private IndicatorView indicatorView;
	private RankAdapter rankAdapter;
	private ViewPager viewPager;

	@Override protected void initFields()
	{
		Bundle bundle = getArguments();
		if (bundle != null) {
			initPosition = bundle.getInt("key_init_position", 0);
		}
	}

	@Override protected View createView(LayoutInflater inflater, ViewGroup container)
	{
		View rootView = inflater.inflate(R.layout.fragment_rank_root, container, false);
		indicatorView = rootView.findViewById(R.id.indicator);
		viewPager = rootView.findViewById(R.id.viewpager);
		return rootView;
	}

	@Override protected void loadData()
	{
		indicatorView.setTabTextSize(14);
		String[] data =  getTabTitles();
		indicatorView.setData(data);
		rankAdapter = new RankAdapter(getChildFragmentManager());
		viewPager.setAdapter(rankAdapter);
		indicatorView.setViewPager(viewPager);
		rankAdapter.notifyDataSetChanged();
		List<Fragment> list = getRankFragments();
		rankAdapter.setFragments(list);

		// 根据初始位置选中对应的tab
		switch (initPosition){
			// Starting positions map onto pages: 1 and 4 open page 0, 3 and 6 open page 1, 5 and 7
			// open page 2, and 2 opens page 3. Any other value, 0 included, leaves the pager on
			// its default page; for example, 6 opens the second tab.
			case 1:
			case 4:
				viewPager.setCurrentItem(0);
				break;
			case 3:
			case 6:
				viewPager.setCurrentItem(1);
				break;
			case 5:
			case 7:
				viewPager.setCurrentItem(2);
				break;
			case 2:
				viewPager.setCurrentItem(3);
				break;
		}
	}

	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}


	@Override public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	/**
	 * Titles and fragments are set separately, so a subclass must return both in the same tab
	 * order.
	 */
	abstract String[] getTabTitles();
	abstract List<Fragment> getRankFragments();
}
