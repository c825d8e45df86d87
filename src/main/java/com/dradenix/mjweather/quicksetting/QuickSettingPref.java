/*
 * Private preference store for the quick setting tile, named after this class's fully qualified
 * name. Its enum constants are the keys.
 */
package com.dradenix.mjweather.quicksetting;

import android.content.Context;

import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

class QuickSettingPref extends BasePreferences {
    QuickSettingPref(Context context) {
        super(context);
    }

    @Override
    public String getPreferenceName() {
        // The fully qualified class name serves as the preference file name.
        return QuickSettingPref.class.getName();
    }

    @Override
    public int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    /**
     * Each constant is a preference key; ADDED holds the tile's added flag.
     */
    enum KEY implements IPreferKey{
        ADDED, LAST_REPORT_TIME
    }

}
