/*
 * Turns web-page messages into tracking data: onH5Message reads a URL's last path segment as the
 * action and its query as parameters. Page start and end messages fill the shared pageData map and
 * save it through PackageRecordSaver. Event messages are forwarded to LorvatecMonitorAgent
 * instead. startTime carries the page start time from the start message to the end message.
 */
package com.lorvatec.monitor.web;

import android.content.Context;

import com.lorvatec.monitor.LorvatecMonitorAgent;
import com.lorvatec.monitor.device.PackageRecordSaver;

import java.util.HashMap;
import java.util.Map;

public class H5Tracker {

	private long startTime = 0;
	private static final Object PAGE_TAG_KEY = "pagetag";
	private String action = "";
	private Map<String, String> params = new HashMap<String, String>();
	public static H5Tracker instance;
	private Context context;

	private H5Tracker(Context context) {
		this.context = context;
	}

	/**
	 * Not synchronized, and keeps the context passed on the first call.
	 */
	public static H5Tracker getInstance(Context context) {
		if (instance == null) {
			instance = new H5Tracker(context);
		}
		return instance;
	}

	Map<String, String> pageData = new HashMap<String, String>();

	private void saveData(Context context, Map<String, String> map) {
		PackageRecordSaver.getInstance(context).saveRecord(map);
	}

	public void onH5Message(String url) {
		action = UrlUtils.getLastPathSegment(url);
		// getLastPathSegment returns null when the URL has no query; null matches no action, so
		// the message is ignored.
		if ("EGPageStart".equals(action)) {
			params = UrlUtils.parseParams(url);
			if (params.isEmpty())
				return;
			startTime = System.currentTimeMillis();
			pageData.put("PST", startTime + "");
			pageData.put("PN", params.get("pageName"));
			pageData.put("CT", params.get(PAGE_TAG_KEY));
			pageData.put("PET", "");
		} else if ("EGPageEnd".equals(action)) {
			params = UrlUtils.parseParams(url);
			if (params.isEmpty())
				return;
			pageData.put("PST", startTime + "");
			pageData.put("PN", params.get("pageName"));
			pageData.put("CT", params.get(PAGE_TAG_KEY));
			// The end message reuses startTime from the previous start for PST, then stores the
			// end time in it. Without a prior start, PST is "0".
			startTime = System.currentTimeMillis();
			pageData.put("PET", startTime + "");
		} else if ("EGEvent".equals(action)) {
			params = UrlUtils.parseParams(url);
			if (params.isEmpty())
				return;
			Map<String, Object> eventData = new HashMap<String, Object>();
			// Only eventId and eventName are read from the URL; the EPD entry holds fixed
			// key1/key2 pairs.
			eventData.put("EI", "H5-" + params.get("eventId"));
			eventData.put("EN", params.get("eventName"));
			Map<String, String> paramData = new HashMap<String, String>();
			paramData.put("key1", "value1");
			paramData.put("key2", "value2");
			eventData.put("EPD", paramData);
			LorvatecMonitorAgent.getInstance().eventInfo(context, eventData);
			return;
		} else {
			return;
		}
		// Reached only for page start and end; the same pageData instance is passed every time.
		saveData(context, pageData);
	}
}
