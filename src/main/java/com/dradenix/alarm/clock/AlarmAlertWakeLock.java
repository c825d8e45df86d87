/*
 * Holds at most one static screen wake lock for an alarm alert. Acquiring does nothing while the
 * lock is held, and release clears the reference.
 */
package com.dradenix.alarm.clock;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wake lock acquired briefly when an alarm alert fires.
 */
public class AlarmAlertWakeLock {

    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Context context) {
        if (wakeLock != null && wakeLock.isHeld()) {
            return;
        }

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        // The flags turn the screen on dimly when acquired and keep it on briefly after release.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "");
        // The 2000 ms timeout releases the lock by itself; after that isHeld is false, so
        // releaseWakeLock skips it and the next acquire creates a new lock.
        wakeLock.acquire(2000);
    }

    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
