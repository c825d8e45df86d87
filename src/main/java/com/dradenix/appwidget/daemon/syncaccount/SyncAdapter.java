/*
 * On every sync the system runs, ignores the account, extras and provider and asks the widget
 * manager to refresh all widgets with the adapter's context; the sync result is left untouched, so
 * no errors are reported.
 */
package com.dradenix.appwidget.daemon.syncaccount;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.dradenix.appwidget.core.MJWidgetManager;
import com.dradenix.tool.log.MJLogger;

/**
 * 同步账号触发同步时刷新桌面小部件<br>
 */

class SyncAdapter extends AbstractThreadedSyncAdapter {
	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		MJLogger.info("SyncAdapter", "onPerformSync: ");
		MJWidgetManager.getInstance().updateWidgets(getContext());
	}
}
