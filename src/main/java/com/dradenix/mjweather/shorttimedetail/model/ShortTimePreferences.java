/*
 * Names the preference store for short-term forecast state and lists its keys as enum constants
 * used with BasePreferences.
 */
package com.dradenix.mjweather.shorttimedetail.model;

import android.content.Context;

import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class ShortTimePreferences extends BasePreferences {

    public ShortTimePreferences(Context context) {
        super(context);
    }

    @Override
    public String getPreferenceName() {
        // Changing this string points to a different store, so values saved under the old name
        // would no longer be read.
        return "short_forcast";
    }

    @Override
    public int getPreferenceMode() {
        return 0;
    }

    public enum KeyConstant implements IPreferKey {
        SHORT_FORECAST_ROAD,
        SHORT_FORECAST_ADDRESS,
        SHORT_FORECAST_REPORT_LATLON,
        SHORT_FORECAST_UPDATE_TIME,
        WEATHER_LAST_CORRECT_TIME,
        WEATHER_LAST_CORRECT_DISTANCE,
        WEATHER_LAST_CORRECT_POSITION,
        WEATHER_NEW_CORRECT_OLD_WID,
        WEATHER_NEW_CORRECT_NEW_WID,
        WEATHER_NEW_CORRECT_TEMP,
        SHORT_FORECAST_WEATHER,
        WEATHER_LAST_CORRECT_LATLON,
        RADAR,
        SHORT_HEIGHT,
        PRESSURE,
        LAST_TIME,
        CLEAR,
    }

}
