package com.dradenix.tdhelper;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the app's wrapper of the TalkingData analytics SDK, which no registry serves.
 * It sends nothing: each event goes to the log (tag "TDAgent").
 */
public class TDAgent {

    private static void log(String text) {
        android.util.Log.d("TDAgent", text);
    }

    public static void onEvent(Context context, String eventId) {
        log(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log(eventId + " " + label);
    }

    public static void onEventWithLabel(Context context, String eventId, String label) {
        log(eventId + " " + label);
    }

    public static void onEventWithMap(Context context, String eventId, String label, Map<String, ?> map) {
        log(eventId + " " + label + " " + map);
    }

    public static void setLocation(Context context, String locationJson) {
        log("location " + locationJson);
    }
}
