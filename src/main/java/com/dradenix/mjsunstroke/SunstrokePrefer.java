/*
 * Typed accessors over a private preference file for the current city id, the city name and a
 * feedback timestamp. When a key is unset, each getter returns its default: 0 for the city id, an
 * empty string for the name and 0L for the time.
 */
package com.dradenix.mjsunstroke;

import android.content.Context;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class SunstrokePrefer extends BasePreferences {

    public SunstrokePrefer(Context context) {
        super(context);
    }

    @Override
    public int getPreferenceMode() {
        return  Context.MODE_PRIVATE;
    }

    public enum  KeyConstant implements IPreferKey {
        FEED_BACK_TIME,
        CURRENT_CITY_ID,
        CURRENT_CITY_NAME;
    }

    @Override
    public String getPreferenceName() {
        // Uses the DEFAULT preference name, so these keys are stored under that name, alongside
        // any other preferences that use it.
        return PreferenceNameEnum.DEFAULT.toString();
    }

    public int getCurrentCityId() {
        return getInt(KeyConstant.CURRENT_CITY_ID, 0);
    }

    public void setCurrentCityId(int currentCityId) {
        setInt(KeyConstant.CURRENT_CITY_ID, currentCityId);
    }

    public String getCurrentCityName() {
        return getString(KeyConstant.CURRENT_CITY_NAME, "");
    }

    public void setCurrentCityName(String currentCityName) {
        setString(KeyConstant.CURRENT_CITY_NAME, currentCityName);
    }

    public long getFeedBackTime() {
        return getLong(KeyConstant.FEED_BACK_TIME, 0L);
    }

    public void setFeedBackTime(long time) {
        setLong(KeyConstant.FEED_BACK_TIME, time);
    }
}
