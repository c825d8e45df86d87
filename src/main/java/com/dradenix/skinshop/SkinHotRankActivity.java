/*
 * Screen holding two ranking tabs, free and paid, each a fragment inside a ViewPager. A TabHost, a
 * ViewPager, a RadioGroup and a ScrollerControl indicator bar are kept in step. A radio click
 * moves the tab and pager, the pager's page callbacks move the indicator bar, and a page selection
 * sets the tab, checks the matching radio and refreshes that page's list. initView must find the
 * pager before setupTabs hands it to FragmentTabsAdapter.
 */
package com.dradenix.skinshop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.FragmentTabsAdapter;
import com.dradenix.scrollview.ScrollerControl;
import com.dradenix.skinshop.util.Util;
import com.dradenix.tool.DeviceTool;

/**
 * 这个界面仅仅是把两个排行榜整合
 */
public class SkinHotRankActivity extends SkinBaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private TabHost tabHost;
	private ViewPager pager;
	private ScrollerControl scrollerControl;
	private RadioGroup radioGroup;
	private RadioButton freeRadio;
	private RadioButton payRadio;
	private FragmentTabsAdapter tabsAdapter;
	
	private String title;

	/**
	 * 初始化tabhost
	 */
	private void setupTabs() {
		// The tabs are added in order FREE then PAY, so pager index 0 is the free fragment and
		// index 1 the paid one, matching onPageSelected and onClick.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabsAdapter = new FragmentTabsAdapter(this, tabHost, pager);
		TabHost.TabSpec tabFree = tabHost.newTabSpec("FREE").setIndicator(
				DeviceTool.getString(R.string.skin_selector_free));
		tabsAdapter.addTab(tabFree, SkinFreeRankFragment.class, null);

		TabHost.TabSpec tabPay = tabHost.newTabSpec("PAY").setIndicator(
				DeviceTool.getString(R.string.skin_selector_pay));
		tabsAdapter.addTab(tabPay, SkinPayRankFragment.class, null);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The bar is half the control's width and slides half as far as the page. With a width of
		// 400, position 0 and 200 offset pixels, newLeft is 0 + 100 = 100 and the bar is 200 wide.
		// Integer division truncates each term.
		int newLeft = positionOffsetPixels / 2 + position * scrollerControl.getWidth() / 2;
		// Clamps newLeft to the slot for this position and the next one, so the bar never goes
		// past half a width beyond the current slot or before it.
		if (positionOffsetPixels / 2 > scrollerControl.getWidth() / 2)
			newLeft = position * scrollerControl.getWidth() / 2
					+ scrollerControl.getWidth() / 2;
		else if (positionOffsetPixels / 2 < 0)
			newLeft = position * scrollerControl.getWidth() / 2;
		scrollerControl.setBarBounds(newLeft, scrollerControl.getWidth() / 2);
	}

	@Override
	public void onPageSelected(int position) {
		// tab跟随页改变
		final TabWidget tabWidget = tabHost.getTabWidget();
		int oldDescendant = tabWidget.getDescendantFocusability();
		// Descendant focus is blocked while the tab changes and then restored, so switching tabs
		// from a page swipe does not move focus into the tab widget.
		tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tabHost.setCurrentTab(position);
		tabWidget.setDescendantFocusability(oldDescendant);
		// 更改button状态以及刷新对应页面的list
		switch (position) {
		case 0:
			SkinFreeRankFragment freeRankFragment = (SkinFreeRankFragment) tabsAdapter
					.getItem(0);
			if (null != freeRankFragment) {
				// Each refresh is skipped if the adapter returns null for that index.
				freeRankFragment.refreshAdapter();
			}
			tabHost.setCurrentTabByTag("FREE");
			radioGroup.check(R.id.rb_free);
			break;
		case 1:
			tabHost.setCurrentTabByTag("PAY");
			radioGroup.check(R.id.rb_pay);
			SkinPayRankFragment payRankFragment = (SkinPayRankFragment) tabsAdapter
					.getItem(1);
			if (null != payRankFragment) {
				payRankFragment.refreshAdapter();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	

	}

	@Override
	protected void setupTitleBar() {
		this.findTitleBar();
		// title comes from the intent in onBeforeInit, so it must run before this.
		titleBar.setTitleText(title);
	}

	@Override
	protected void onBeforeInit() {
		title = getIntent().getStringExtra("name");
	}

	@Override
	protected void bindListeners() {
		// Relies on initView having already looked up pager and both radio buttons.
		pager.setOnPageChangeListener(this);

		freeRadio.setOnClickListener(this);
		payRadio.setOnClickListener(this);

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {

		pager = (ViewPager) findViewById(R.id.pager);

		scrollerControl = (ScrollerControl) findViewById(R.id.skin_selector_scrollercontrol);
		// Two pages, matching the two tabs added in setupTabs.
		scrollerControl.setNumPages(2);

		freeRadio = (RadioButton) findViewById(R.id.rb_free);
		payRadio = (RadioButton) findViewById(R.id.rb_pay);
		radioGroup = (RadioGroup) findViewById(R.id.skin_radio);
		radioGroup.check(R.id.rb_free);
		setupTabs();
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.skin_hot_rank_activity);
	}

	@Override
	public void onClick(View v) {
		// Clicks arriving before the interval set in Util are ignored. Setting the pager item
		// fires onPageSelected, which checks the radio and refreshes the list.
		if (!Util.isClickIntervalPassed()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.rb_free) {
			tabHost.setCurrentTabByTag("FREE");
			pager.setCurrentItem(0);
		} else if (id == R.id.rb_pay) {
			tabHost.setCurrentTabByTag("PAY");
			pager.setCurrentItem(1);
		}

	}

}
