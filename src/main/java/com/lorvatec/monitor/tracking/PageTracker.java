/*
 * Records page views: trackPage builds a PageRecord from the PN, CT, PST and PET strings of a map
 * on the TaskExecutor and writes it through AppDataDao.
 */
package com.lorvatec.monitor.tracking;

import android.content.Context;

import com.lorvatec.monitor.database.AppDataDao;
import com.lorvatec.monitor.device.PageRecord;
import com.lorvatec.monitor.service.TaskExecutor;

import java.util.Map;

public class PageTracker {
	private static PageTracker instance;
	public Context context = null;

	private PageTracker(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PageTracker getInstance(Context context) {
		if (instance == null) {
			synchronized (PageTracker.class) {
				if (instance == null) {
					instance = new PageTracker(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Mode 0 inserts a new row and mode 1 updates one; any other mode builds the record and writes
	 * nothing. Errors, including a non-String value, are swallowed.
	 */
	public void trackPage(final Map map, final int mode) {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					PageRecord pageRecord = new PageRecord();
					pageRecord.setPackageName((String) map.get("PN"));
					pageRecord.setCreateTime((String) map.get("CT"));
					pageRecord.setStartTime((String) map.get("PST"));
					pageRecord.setEndTime((String) map.get("PET"));
					if (mode == 0) {
						AppDataDao.getInstance(context).insertPageInfo(pageRecord);
					} else if (mode == 1) {
						AppDataDao.getInstance(context).updatePageInfo(pageRecord);
					}
				} catch (Throwable e) {
				}

			}

		});

	}

}
