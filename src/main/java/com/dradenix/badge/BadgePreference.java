package com.dradenix.badge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored badge count of each badge type.
 */
public class BadgePreference {

    private static final String NAME = "badge_pref";

    private final SharedPreferences preferences;

    public BadgePreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void saveBadgeNum(BadgeEvent.TYPE type, int num) {
        preferences.edit().putInt(type.name(), num).apply();
    }

    public int getCount(BadgeEvent.TYPE type, int defaultValue) {
        return preferences.getInt(type.name(), defaultValue);
    }

    public int getTypeValue(BadgeEvent.TYPE type, int defaultValue) {
        return getCount(type, defaultValue);
    }
}
