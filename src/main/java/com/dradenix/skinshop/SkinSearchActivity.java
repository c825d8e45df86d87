/*
 * Hosts the skin search screen by inflating the skin_search_new layout and setting the search
 * title; it loads no data and binds no listeners of its own.
 */
package com.dradenix.skinshop;

public class SkinSearchActivity extends SkinBaseFragmentActivity {
	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.skin_search_new);
	}

	@Override
	protected void bindListeners() {

	}

	@Override
	protected void setupTitleBar() {
		findTitleBar();
		titleBar.setTitleText(R.string.search);
	}
}
