/*
 * Holds the application context and the debug flag in static fields for the rest of the toolkit;
 * init must run before getAppContext, which throws a RuntimeException while no context is stored.
 */
package com.dradenix.tool;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * @title 基础应用层帮助类
 */
public class AppDelegate {

    private static Context appContext;
    private static boolean debugMode;

    public static void init(Context context, boolean isDebugMode) {
        appContext = context;
        debugMode = isDebugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    @Keep
    public static Context getAppContext() {

        if (appContext == null) {

            throw new RuntimeException("must call method initContext");

        } else {
            return appContext;
        }
    }
}
