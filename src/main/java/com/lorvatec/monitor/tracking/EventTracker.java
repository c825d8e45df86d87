/*
 * Stores custom events: trackEvent copies fields from a caller's map into a JsonRecord on the
 * TaskExecutor and inserts it through AppDataDao. The singleton holds only the application
 * context.
 */
package com.lorvatec.monitor.tracking;

import android.content.Context;

import com.lorvatec.monitor.database.AppDataDao;
import com.lorvatec.monitor.device.JsonRecord;
import com.lorvatec.monitor.service.TaskExecutor;

import java.util.Map;

import org.json.JSONObject;

public class EventTracker {
	private static EventTracker instance;
	public Context context = null;

	private EventTracker(Context context) {
		this.context = context.getApplicationContext();
	}

	public static EventTracker getInstance(Context context) {
		if (instance == null) {
			synchronized (EventTracker.class) {
				if (instance == null) {
					instance = new EventTracker(context);
				}
			}
		}
		return instance;
	}

	/**
	 * The map is read on the worker thread, so later changes by the caller can show up. EI becomes
	 * the key, EN the value and the current millis the time. EPD is serialised as JSON only when
	 * it is a Map; otherwise the payload is empty. Any failure, such as a non-String EI, drops the
	 * event silently.
	 */
	public void trackEvent(final Map map) {

		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JsonRecord record = new JsonRecord();
					record.setRecordKey((String) map.get("EI"));
					record.setRecordTime(System.currentTimeMillis() + "");
					record.setRecordValue((String) map.get("EN"));
					if (map.get("EPD") instanceof Map) {
						record.setJsonPayload((new JSONObject((Map) map.get("EPD"))).toString());
					} else {
						record.setJsonPayload("");
					}
					AppDataDao.getInstance(context).insertEventInfo(record);
				} catch (Throwable e) {
				}

			}

		});

	}

}
