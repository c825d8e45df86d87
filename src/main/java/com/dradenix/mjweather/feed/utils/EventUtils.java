/*
 * Throttles events with one static timestamp shared by all callers; allowClick accepts at most one
 * event per 500 ms.
 */
package com.dradenix.mjweather.feed.utils;

public class EventUtils {
    private static long lastEventTime = 0L;

    public static boolean allowEvent(long interval) {
        // Because of abs, a clock moved backwards still passes once the gap exceeds the interval.
        if (Math.abs(System.currentTimeMillis() - lastEventTime) > interval) {
            lastEventTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    public static boolean allowClick() {
        return allowEvent(500);
    }
}
