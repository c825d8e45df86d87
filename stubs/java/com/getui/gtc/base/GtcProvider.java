package com.getui.gtc.base;

import android.content.Context;

import com.dradenix.tool.AppDelegate;

/**
 * Stand-in for the Getui SDK's context holder: the app's context.
 */
public class GtcProvider {
    public static Context context() {
        return AppDelegate.getAppContext();
    }
}
