/*
 * Sends fixed-action broadcasts about city, weather, language and unit changes to a single
 * receiving package. Every method builds an Intent with no extras and sends it through the
 * application context from AppDelegate, so none needs an Activity or any state of its own.
 * Receivers learn only the action name and must query for any details.
 */
package com.dradenix.external.broadcast;

import android.content.Intent;

import com.dradenix.tool.AppDelegate;

public class ExternalBroadcastManager {
    /**
     * Each method follows the same steps: set an action, limit delivery with setPackage so only
     * the named package receives it, then send through the app context.
     */
    public static void sendAddCityBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.hf.custom.ADD_CITY");
        intent.setPackage("com.hmct.clock.systemwidget");
        AppDelegate.getAppContext().sendBroadcast(intent);
    }

    /**
     * The action alone reports that the weather update failed; no city id or reason is attached.
     */
    public static void sendUpdateAllWeatherFailedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.hf.custom.UPDATE_ALL_WEATHER_FAILED");
        intent.setPackage("com.hmct.clock.systemwidget");
        AppDelegate.getAppContext().sendBroadcast(intent);
    }

    /**
     * ExternalWeatherManager.saveArea sends this one just before it saves a newly added external
     * city.
     */
    public static void sendDefaultCityBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.hf.custom.DEFAULT_CITY");
        intent.setPackage("com.hmct.clock.systemwidget");
        AppDelegate.getAppContext().sendBroadcast(intent);
    }

    public static void sendDeleteCityBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.hf.custom.DELETE_CITY");
        intent.setPackage("com.hmct.clock.systemwidget");
        AppDelegate.getAppContext().sendBroadcast(intent);
    }

    public static void sendChangeLanguageBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.hf.custom.CHANGE_LANGUAGE");
        intent.setPackage("com.hmct.clock.systemwidget");
        AppDelegate.getAppContext().sendBroadcast(intent);
    }

    public static void sendChangeTemperatureTypeBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.hf.custom.CHANGE_TEMPERATURE_TYPE");
        intent.setPackage("com.hmct.clock.systemwidget");
        AppDelegate.getAppContext().sendBroadcast(intent);
    }

    public static void sendUpdateWeatherBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.hf.custom.UPDATE_WEATHER");
        intent.setPackage("com.hmct.clock.systemwidget");
        AppDelegate.getAppContext().sendBroadcast(intent);
    }
}
