/*
 * Decides when to send a device report. scheduleUpload checks timing and policy in ConfigPrefs and
 * calls sendDeviceInfo. sendDeviceInfo builds the report with ReportSender, wraps it with
 * MessageBuilder, posts it through HttpRequester, and hands the reply back to ReportSender. The
 * upload state in ConfigPrefs gates every send.
 */
package com.lorvatec.monitor.web;

import android.content.Context;

import com.lorvatec.monitor.Constants2;
import com.lorvatec.monitor.device.ReportSender;
import com.lorvatec.monitor.message.MessageBuilder;
import com.lorvatec.monitor.utils.CommonUtils;
import com.lorvatec.monitor.utils.ConfigPrefs;
import com.lorvatec.monitor.utils.ServiceManager;

public class DeviceInfoUploader {

	private static DeviceInfoUploader instance;

	public static synchronized DeviceInfoUploader getInstance() {
		if (instance == null) {
			instance = new DeviceInfoUploader();
		}
		return instance;
	}

	public void scheduleUpload(Context context) {
		ConfigPrefs configPrefs = ConfigPrefs.getInstance(context);
		long reportExpiredTime = System.currentTimeMillis() - configPrefs.getLastCheckTime();
		// 距上次检查超过6小时
		if (reportExpiredTime > 21600000) {
			ServiceManager.getInstance().update(context);
			// 按上报策略决定是否上报设备信息
			if (configPrefs.getReportPolicy() == 0 || (configPrefs.getReportPolicy() == 1
					&& System.currentTimeMillis() - configPrefs.getLastReportTime() > configPrefs.getReportInterval())
					|| ((configPrefs.getReportPolicy() == 2
							&& System.currentTimeMillis() - configPrefs.getLastReportTime() > configPrefs.getReportInterval()))) {
				// Policy 0 sends whenever the 6-hour check passes. Policies 1 and 2 also need more
				// than getReportInterval ms since the last report; for example, an interval of
				// 86400000 with the last report 90000000 ms ago sends.
				sendDeviceInfo(context);
			} else if (configPrefs.getReportPolicy() == 3) {
				// Policy 3 sends nothing and resets to policy 0 with a zero interval, so the next
				// passing check sends.
				configPrefs.setReportPolicy(0);
				configPrefs.setLastReportTime(System.currentTimeMillis());
				configPrefs.setReportInterval(0L);
			}
		}
	}

	public void sendDeviceInfo(Context context) {
		ConfigPrefs configPrefs = ConfigPrefs.getInstance(context);
		// Only state 0 sends. It is set to 1 before the request, and this method never sets it
		// back to 0.
		if (configPrefs.getUploadState() == 0) {
			if (!CommonUtils.isNetworkAvailable(context)) {
				return;
			}
			configPrefs.setUploadState(1);
			try {
				String response = "";
				ReportSender reportSender = ReportSender.getInstance(context);
				String bodyStr = reportSender.buildReport();
				try {
					String message = MessageBuilder.build("Device", bodyStr);
					response = HttpRequester.request(Constants2.DEVICE_URL, "facility2", message, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Runs even when the request threw, and then passes the empty response.
				reportSender.handleResponse(response);
			} catch (Throwable e) {
			}
		}
	}

}
