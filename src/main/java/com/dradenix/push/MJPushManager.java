/*
 * Static helpers that switch the push SDK off and back on for the app context.
 */
package com.dradenix.push;

import com.igexin.sdk.PushManager;
import com.dradenix.tool.AppDelegate;

/**
 * Turns the push service off and on for the message-notification setting.
 */
public class MJPushManager {
    /**
     * Only the static methods are used; the class is never instantiated.
     */
    private MJPushManager() {
    }

    public static void stopPush() {
        PushManager.getInstance().turnOffPush(AppDelegate.getAppContext());
    }

    public static void restartPush() {
        PushManager.getInstance().turnOnPush(AppDelegate.getAppContext());
        // Re-initializes with MJPushService after turning on, so messages reach the app's own
        // service again.
        PushManager.getInstance().initialize(AppDelegate.getAppContext(), MJPushService.class);
    }
}
