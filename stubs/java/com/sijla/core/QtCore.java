package com.sijla.core;

import android.content.Context;
import android.util.Log;

import com.sijla.callback.QtCallBack;

/**
 * Stand-in for the Sijla SDK core (no registry serves it): logs locally, collects and sends
 * nothing.
 */
public class QtCore {
    public static void log(String msg) {
        Log.d("QtCore", String.valueOf(msg));
    }

    public static void init(Context context, String appId, String channel, boolean allowNetwork, QtCallBack callback) {
    }

    public static void prepare(Context context) {
    }

    public static void start(Context context) {
    }
}
