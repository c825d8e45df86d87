/*
 * Takes share content a page sends as JSON, parses it with Gson into WebShareData, and posts it on
 * the default EventBus as a ShareDataGotEvent.
 */
package com.dradenix.webview.jsfunction;

import com.google.gson.Gson;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.data.WebShareData;
import com.dradenix.webview.event.ShareDataGotEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MojiShare {
	/**
	 * @description: 分享信息
	 * @param jsonStr
	 * @return: String
	 */
	public static String shareData(String jsonStr) {
		JSONObject json = new JSONObject();
		try {
			// Failure is written first, so any path that misses the success puts, including a
			// parse exception, reports code 0.
			json.put("code", 0);
			json.put("msg", "failed");

			WebShareData share = new Gson().fromJson(jsonStr, WebShareData.class);
			// Gson returns null for null or empty input, which also ends as failure.
			if (share != null) {
				EventBus.getDefault().post(new ShareDataGotEvent(share));
				json.put("code", 1);
				json.put("msg", "success");
			}
		} catch (Exception e) {
			MJLogger.e("MojiShare", e);
		}
		return json.toString();
	}
}
