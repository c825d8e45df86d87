/*
 * Stores one int per badge type in a private SharedPreferences file, keyed by the type's constant
 * name.
 */
package com.dradenix.badge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored count of every badge type, kept across starts. A count above 0 shows as a number;
 * BadgeUtil.BADGE_DOT and BadgeUtil.BADGE_DOT_IMAGE show a red dot; 0 hides the badge.
 */
public class BadgePreference {
    private static final String PREF_NAME = "badge_pref";

    private final SharedPreferences preferences;

    public BadgePreference(Context context) {
        // Because it goes through the application context, every instance shares one file,
        // whatever context it is given.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveBadgeNum(BadgeEvent.TYPE type, int num) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new count.
        preferences.edit().putInt(type.name(), num).apply();
    }

    public int getTypeValue(BadgeEvent.TYPE type, int defaultValue) {
        return preferences.getInt(type.name(), defaultValue);
    }
}
