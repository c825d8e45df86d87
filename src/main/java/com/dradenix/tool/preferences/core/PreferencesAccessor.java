package com.dradenix.tool.preferences.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value of a preferences file named at each call; secure files keep their
 * keys and values encrypted (SecurePreferences).
 */
public final class PreferencesAccessor {

    private PreferencesAccessor() {
    }

    private static SharedPreferences preferences(Context context, String name, int mode, boolean secure) {
        return secure ? new SecurePreferences(context, name, mode) : context.getSharedPreferences(name, mode);
    }

    public static boolean getBoolean(Context context, String name, int mode, String key, boolean defaultValue,
                                     boolean secure) {
        return preferences(context, name, mode, secure).getBoolean(key, defaultValue);
    }

    public static float getFloat(Context context, String name, int mode, String key, float defaultValue,
                                 boolean secure) {
        return preferences(context, name, mode, secure).getFloat(key, defaultValue);
    }

    public static int getInt(Context context, String name, int mode, String key, int defaultValue, boolean secure) {
        return preferences(context, name, mode, secure).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String name, int mode, String key, long defaultValue,
                               boolean secure) {
        return preferences(context, name, mode, secure).getLong(key, defaultValue);
    }

    /**
     * Strings are read from the plain file; a number stored under the key (the app version is
     * written as an int and read as text) is read as its text.
     */
    public static String getString(Context context, String name, int mode, String key, String defaultValue) {
        Object value = preferences(context, name, mode, false).getAll().get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    /**
     * Removes the key from the plain file and from its secure entries.
     */
    public static void remove(Context context, String name, int mode, String key) {
        preferences(context, name, mode, false).edit().remove(key).apply();
        preferences(context, name, mode, true).edit().remove(key).apply();
    }

    public static void putBoolean(Context context, String name, int mode, String key, boolean value, boolean secure) {
        preferences(context, name, mode, secure).edit().putBoolean(key, value).apply();
    }

    public static void putFloat(Context context, String name, int mode, String key, float value, boolean secure) {
        preferences(context, name, mode, secure).edit().putFloat(key, value).apply();
    }

    public static void putInt(Context context, String name, int mode, String key, int value, boolean secure) {
        preferences(context, name, mode, secure).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String name, int mode, String key, long value, boolean secure) {
        preferences(context, name, mode, secure).edit().putLong(key, value).apply();
    }

    /**
     * Strings go to the plain file, where getString reads them.
     */
    public static void putString(Context context, String name, int mode, String key, String value, boolean secure) {
        preferences(context, name, mode, false).edit().putString(key, value).apply();
    }
}
