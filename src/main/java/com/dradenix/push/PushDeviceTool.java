/*
 * Static device checks for the push code; the private constructor keeps the class from being
 * instantiated.
 */
package com.dradenix.push;

import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.dradenix.tool.AppDelegate;

/**
 * Device facts the notification code branches on.
 */
public class PushDeviceTool {
    /** The closed-notification dialog is offered again after three days. */
    private static final long NOTIFY_DIALOG_INTERVAL = 3L * 24 * 60 * 60 * 1000;

    private PushDeviceTool() {
    }

    public static boolean isOppoDevice() {
        // The literal comes first, so "OPPO" and "Oppo" both match and a null MANUFACTURER gives
        // false instead of throwing.
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(AppDelegate.getAppContext()).areNotificationsEnabled();
    }

    public static long getNotifyDialogInterval() {
        return NOTIFY_DIALOG_INTERVAL;
    }
}
