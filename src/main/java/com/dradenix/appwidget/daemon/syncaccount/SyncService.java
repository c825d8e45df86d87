/*
 * Hosts one process-wide sync adapter, created in onCreate, and hands its binder to the system in
 * onBind.
 */
package com.dradenix.appwidget.daemon.syncaccount;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Intent;
import android.os.IBinder;

import com.dradenix.tool.log.MJLogger;

/**
 * 绑定同步账号服务，以便系统进行账号同步<br>
 */

public class SyncService extends Service {

	private static final Object lock = new Object();
	private static SyncAdapter syncAdapter = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Reads the shared field once; if adapter creation failed, binding yields null.
		AbstractThreadedSyncAdapter adapter = syncAdapter;
		if (adapter == null) {
			return null;
		} else {
			return adapter.getSyncAdapterBinder();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MJLogger.info("SyncService", "Service created");

		// The static lock and null check keep a single adapter even if the service is created
		// again.
		synchronized (lock) {
			if (syncAdapter == null) {
				try {
					syncAdapter = new SyncAdapter(getApplicationContext(), true);
				} catch (Throwable tr) {
					MJLogger.warn("SyncService", tr.getMessage());
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MJLogger.info("SyncService", "Service destroyed");
	}
}
