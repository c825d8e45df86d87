/*
 * Keeps the tile's added state as a boolean in QuickSettingPref. It also reports that state as an
 * analytics event on platforms that support tiles.
 */
package com.dradenix.mjweather.quicksetting;

import android.content.Context;
import android.os.Build;

import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class QuickSettingCase {
    private QuickSettingPref prefs;

    public QuickSettingCase(Context context) {
        prefs = new QuickSettingPref(context);
    }

    public void markAdded() {
        prefs.putBoolean(QuickSettingPref.KEY.ADDED, true);
    }

    /**
     * Returns false when the flag has never been written.
     */
    public boolean isAdded() {
        return prefs.getBoolean(QuickSettingPref.KEY.ADDED, false);
    }

    public void markRemoved() {
        prefs.putBoolean(QuickSettingPref.KEY.ADDED, false);
    }

    /**
     * SDK_INT above M means N or later, the level the tile service targets; the event carries "1"
     * when the flag is set and "0" otherwise.
     */
    public void reportIconState() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            EventManager.getInstance().logEventWithParams(EVENT_TAG.SET_ICON, isAdded() ? "1" : "0");
        }
    }

}
