/*
 * Throttles clicks with one static timestamp shared by every caller.
 */
package com.dradenix.novice.util;

public class TutorialUtil {
    private static long lastClickTime;

    public static boolean isClickAllowed() {
        return isIntervalElapsed(500);
    }

    public static boolean isIntervalElapsed(long interval) {
        long currentTimeMillis = System.currentTimeMillis();
        // abs lets a backward clock change pass once the gap exceeds the interval; only a passing
        // call updates the timestamp.
        long delTime = Math.abs(currentTimeMillis - lastClickTime);
        if (delTime > interval) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }
}
