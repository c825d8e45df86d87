/*
 * Turns header-style size strings into numbers and forwards one usage record, stamped with the
 * current time, to the HTTP listener registered on RequestManagerCenter, if one is set.
 */
package com.dradenix.requestcore.datause;

import android.text.TextUtils;

import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.tool.log.MJLogger;

public class DataUsageTool {
    /**
     * Being static and synchronized, concurrent reports reach the listener one at a time.
     */
    static synchronized void report(String url, String method, String networkType, String requestSize, String responseSize, int responseCode) {
        long responseLength = 0;
        long requestLength = 0;
        try {
            // An empty or null size counts as 0. If the request size fails to parse, both lengths
            // stay 0. If only the response size fails, the request length is kept.
            requestLength = TextUtils.isEmpty(requestSize) ? 0 : Long.parseLong(requestSize);
            responseLength = TextUtils.isEmpty(responseSize) ? 0 : Long.parseLong(responseSize);
        } catch (NumberFormatException em) {
            MJLogger.logException("DataUsageTool", em);
        }

        if (RequestManagerCenter.getInstance().getHttpListener() != null) {
            RequestManagerCenter.getInstance().getHttpListener().onProgress(url, method, networkType, requestLength, responseLength, responseCode, System.currentTimeMillis());
        }

    }
}
