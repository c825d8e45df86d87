/*
 * Registers the sync account on creation and finishes at once, showing nothing.
 */
package com.dradenix.appwidget.daemon.syncaccount;

import android.os.Bundle;

import com.dradenix.base.MJActivity;

public class SyncActivity extends MJActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 创建同步账号
		SyncUtils.createSyncAccount(this);

		finish();
	}
}
