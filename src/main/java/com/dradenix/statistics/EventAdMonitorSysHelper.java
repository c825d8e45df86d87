/*
 * Handles monitoring events by reading a callback URL string from the event's parameters and
 * issuing an HTTP request to each URL in it. The traffic of each request is recorded with
 * DataUsageHelper. Nothing is requested when the entity has no parameters or the string is empty.
 */
package com.dradenix.statistics;

import android.text.TextUtils;

import com.dradenix.statistics.datause.DataUsage;
import com.dradenix.statistics.datause.DataUsageHelper;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class EventAdMonitorSysHelper implements EventHelper {
    @Override
    public void onEvent(EventEntity eventEntity) {
        String url = null;
        EventParams params = eventEntity.mEventParams;
        if (params != null) {
            url = params.getMiaozhenParam();
        }

        if (TextUtils.isEmpty(url)) {
            MJLogger.logDebug("EventAdMonitorSysHelper", "The callback url which miaozhen stat system needs is empty or null");
            return;
        }

        // Several URLs may be joined by semicolons; empty pieces are skipped and the rest are
        // requested one after another, e.g. "a;;b" requests a, then b.
        if (url.contains(";")) {
            String[] monitorUrls = url.split(";");
            if (monitorUrls != null && monitorUrls.length > 0) {
                for (int i = 0; i < monitorUrls.length; i++) {
                    String monitorUrl = monitorUrls[i];
                    if (!TextUtils.isEmpty(monitorUrl)) {
                        MJLogger.logDebug("EventAdMonitorSysHelper", monitorUrl);
                        pingMonitorUrl(monitorUrl);
                    }
                }
            }
        } else {
            MJLogger.logDebug("EventAdMonitorSysHelper", url);
            pingMonitorUrl(url);
        }
    }

    /**
     * 请求监测URL
     * @param monitorUrl 监测URL
     */
    private void pingMonitorUrl(String monitorUrl) {
        HttpURLConnection connection = null;
        InputStream input = null;
        // Any failure, such as a malformed URL or an error status that makes getInputStream throw,
        // is dropped without logging and no usage is recorded; only a failed close is logged.
        try {
            URL url = new URL(monitorUrl);
            connection = (HttpURLConnection) url.openConnection();
            if (connection != null) {
                connection.setUseCaches(false);
                connection.setInstanceFollowRedirects(true);
                // Opening the input stream sends the request, with caching off and redirects
                // followed.
                input = connection.getInputStream();

                // Bytes sent are recorded as 0 and bytes received as input.available(), which
                // counts only what can be read without blocking, not the full body size.
                DataUsage usage = new DataUsage(monitorUrl, "GET", DeviceTool.getNetworkType(), 0L,
                        null == input ? 0L : input.available(), connection.getResponseCode(), System.currentTimeMillis());
                DataUsageHelper.recordUsage(usage);
            }
        } catch (Exception e) {
            // 监测请求失败时忽略
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    MJLogger.e("EventAdMonitorSysHelper", e);
                }
            }

            if (null != connection) {
                connection.disconnect();
            }
        }
    }
}
