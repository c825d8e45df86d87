/*
 * Activity for the hottest-items screen: it inflates its layout and puts the intent's "name" extra
 * in the title bar. The other hooks and the click handler do nothing.
 */
package com.dradenix.skinshop;

import android.view.View;

/**
 * 这个是热门活动
 */
public class SkinHottestActivity extends SkinBaseFragmentActivity implements View.OnClickListener {
	
	private String title;

	@Override
	protected void setupTitleBar() {
		this.findTitleBar();
		titleBar.setTitleText(title);
	}

	@Override
	protected void onBeforeInit() {
		// Read before the title bar is set up, which uses it.
		title = getIntent().getStringExtra("name");
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.skin_hottest);
	}

	@Override
	protected void bindListeners() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
