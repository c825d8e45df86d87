/*
 * Keeps a download counter per URL per day in private shared preferences, so callers can cap
 * repeat downloads at five per URL each day. Keys are the URL plus the day of the year, and
 * construction deletes every key whose suffix does not match today's day number.
 */
package com.dradenix.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.util.Calendar;
import java.util.Set;

public class DownloadEvent {
    private static final int MAX_COUNT = 5;
    private final SharedPreferences prefs;

    DownloadEvent() {
        prefs = AppDelegate.getAppContext().getSharedPreferences("mj_down_load", Context.MODE_PRIVATE);
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        String tag = String.valueOf(dayOfYear);
        Set<String> keys = prefs.getAll().keySet();
        for (String key : keys) {
            if (!key.endsWith(tag)) {
                prefs.edit().remove(key).apply();
            }
        }
    }

    /**
     * For example, URL u on day-of-year 42 yields the key u_42.
     */
    private String buildKey(String url) {
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        return url + "_" + dayOfYear;
    }

    void increaseCount(String url) {
        String key = buildKey(url);
        int newCount = prefs.getInt(key, 0) + 1;
        prefs.edit().putInt(key, newCount).apply();
    }

    boolean isLimitReached(String url) {
        String key = buildKey(url);
        int count = prefs.getInt(key, 0);
        // The exception is reported only when the count equals the limit exactly; counts above it
        // still return true but report nothing.
        if (count == MAX_COUNT) {
            MJLogger.reportException(new Exception("download count is too much for " + url));
        }
        return count >= MAX_COUNT;
    }
}
