/*
 * Sets a translucent window format, the author list layout and the title text; the listener, data
 * and view hooks are left empty.
 */
package com.dradenix.skinshop;

import android.graphics.PixelFormat;

public class AuthorListActivity extends SkinBaseFragmentActivity {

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
	protected void setContentLayout() {
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		setContentView(R.layout.author__desinger_list);
	}

	@Override
	protected void setupTitleBar() {
		findTitleBar();
		titleBar.setTitleText(R.string.good_desinger);
	}

}
