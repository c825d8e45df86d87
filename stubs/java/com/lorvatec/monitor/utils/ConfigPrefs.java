/* Stand-in for the lorvatec monitor SDK (not served by any registry): only the members the app's monitor classes call. */
package com.lorvatec.monitor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The monitor's settings: report policy and interval, last check and report times, upload state. */
public class ConfigPrefs {
    private static ConfigPrefs instance;
    private final SharedPreferences prefs;

    private ConfigPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("lorvatec_monitor", Context.MODE_PRIVATE);
    }

    public static synchronized ConfigPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigPrefs(context);
        }
        return instance;
    }

    public String getAppKey() {
        return prefs.getString("app_key", "");
    }

    public long getLastCheckTime() {
        return prefs.getLong("last_check_time", 0L);
    }

    public void setLastCheckTime(long time) {
        prefs.edit().putLong("last_check_time", time).apply();
    }

    public int getReportPolicy() {
        return prefs.getInt("report_policy", 0);
    }

    public void setReportPolicy(int policy) {
        prefs.edit().putInt("report_policy", policy).apply();
    }

    public long getLastReportTime() {
        return prefs.getLong("last_report_time", 0L);
    }

    public void setLastReportTime(long time) {
        prefs.edit().putLong("last_report_time", time).apply();
    }

    public long getReportInterval() {
        return prefs.getLong("report_interval", 0L);
    }

    public void setReportInterval(long interval) {
        prefs.edit().putLong("report_interval", interval).apply();
    }

    public int getUploadState() {
        return prefs.getInt("upload_state", 0);
    }

    public void setUploadState(int state) {
        prefs.edit().putInt("upload_state", state).apply();
    }
}
