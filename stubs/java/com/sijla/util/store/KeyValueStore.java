package com.sijla.util.store;

import android.content.Context;

/**
 * Stand-in for the Sijla SDK key-value store (no registry serves it): values go to the app's
 * own preferences.
 */
public class KeyValueStore {
    private static final String NAME = "sijla_store";

    public static void init(Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
