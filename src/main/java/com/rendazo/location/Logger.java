/*
 * Writes debug and warning lines under one log tag; String.valueOf turns a null message into the
 * text "null".
 */
package com.rendazo.location;

import android.util.Log;

/**
 * 定位信息采集的日志
 */
public class Logger {
    private static final String TAG = "rendazo-location";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
