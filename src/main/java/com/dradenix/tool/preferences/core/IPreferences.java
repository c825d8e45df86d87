package com.dradenix.tool.preferences.core;

/**
 * Key-value access to one preferences file.
 */
public interface IPreferences {
    void putLong(String key, long value);

    void putInt(String key, int value);

    void putString(String key, String value);

    boolean contains(String key);

    void putBoolean(String key, boolean value);

    void putFloat(String key, float value);

    boolean getBoolean(String key, boolean defaultValue);

    float getFloat(String key, float defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    void remove(String key);
}
