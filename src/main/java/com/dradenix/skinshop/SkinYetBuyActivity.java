/*
 * Shows a purchased skin's screen: the skin name from the launching intent's "name" extra becomes
 * the title-bar text, the layout skin_yet_buy is set as content, and the other lifecycle hooks do
 * nothing.
 */
package com.dradenix.skinshop;

import android.view.View;

/**
 * 已购皮肤Activity
 * 
 */
public class SkinYetBuyActivity extends SkinBaseFragmentActivity implements View.OnClickListener {
	
	/**
	 * Stays null when the intent carries no "name" extra, and then the title bar is given null
	 * text.
	 */
	private String skinName = null;

	@Override
	protected void onBeforeInit() {
		
		skinName = getIntent().getStringExtra("name");
	}
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.skin_yet_buy);
	}

	@Override
	protected void initView() {
		
	}
	
	@Override
	protected void bindListeners() {
	}

	
	@Override
	protected void setupTitleBar() {
		findTitleBar();
		titleBar.setTitleText(skinName);
	}
	
	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
