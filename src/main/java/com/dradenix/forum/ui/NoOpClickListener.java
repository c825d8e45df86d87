/*
 * Click listener whose onClick ignores every click.
 */
package com.dradenix.forum.ui;

import android.view.View;

/**
 * 空的点击事件监听器
 */
class NoOpClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	}
}
