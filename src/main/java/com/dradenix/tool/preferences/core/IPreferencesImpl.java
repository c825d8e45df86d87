/*
 * IPreferences implementation that remembers a context, a file name and a mode, and reopens the
 * preferences on every call through getPreferences. Each write builds its own editor and applies
 * it immediately, so nothing is batched between calls.
 */
package com.dradenix.tool.preferences.core;

import android.content.Context;
import android.content.SharedPreferences;

class IPreferencesImpl implements IPreferences {


    private Context context;
    private String name;
    private int mode;
    /**
     * Starts false, which makes getPreferences use the context's platform preferences.
     */
    private boolean useSecure = false;

    public IPreferencesImpl(Context context, String name, int mode) {
        this.context = context;
        this.name = name;
        this.mode = mode;
    }


    /**
     * When useSecure is true, a new SecurePreferences is created on each call; otherwise the
     * context's preferences for the name and mode are returned.
     */
    private SharedPreferences getPreferences() {
        return useSecure
                ? new SecurePreferences(context, name, mode)
                : context.getSharedPreferences(name, mode);
    }

    @Override
    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    @Override
    public void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    @Override
    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    @Override
    public boolean contains(String key) {
        return getPreferences().contains(key);
    }

    @Override
    public void putBoolean(String key, boolean encodeString) {
        getPreferences().edit().putBoolean(key, encodeString).apply();
    }

    @Override
    public void putFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).apply();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return getPreferences().getFloat(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }
    @Override
    public long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    @Override
    public void remove(String key) {
        // Removes the key with its own editor, applied immediately like the writes.
        getPreferences().edit().remove(key).apply();
    }
}
