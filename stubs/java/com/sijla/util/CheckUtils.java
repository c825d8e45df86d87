package com.sijla.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Sijla SDK checks (no registry serves it).
 */
public class CheckUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True when more than intervalSeconds passed since the last pass under key; records now. */
    public static boolean isIntervalPassed(Context context, String key, long intervalSeconds) {
        SharedPreferences sp = context.getSharedPreferences("sijla_store", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis() / 1000;
        if (now - sp.getLong(key, 0) < intervalSeconds) {
            return false;
        }
        sp.edit().putLong(key, now).apply();
        return true;
    }
}
