/*
 * Preference base class that holds no SharedPreferences itself. Every getter and writer passes the
 * subclass's name and mode, the key name and the value to static PreferencesAccessor methods on
 * each call. The secure flag chosen at construction goes along with the calls that take it.
 * Because the getters and writers are final, subclasses only supply the file name and mode.
 */
package com.dradenix.tool.preferences.core;

import android.content.Context;

public abstract class BaseProcessSafePreference {
    private Context context;
    private boolean secure = false;

    /**
     * Delegates with secure set to false.
     */
    protected BaseProcessSafePreference(Context context, boolean enable) {
        this(context, enable, false);

    }

    public abstract String getPreferenceName();

    public abstract int getPreferenceMode();

    // only the last flag is kept; it is passed on to PreferencesAccessor
    protected BaseProcessSafePreference(Context context, boolean enable, boolean secure) {
        this.context = context;
        this.secure = secure;

    }

    /**
     * Name and mode are fetched again on each call, so a subclass must return the same values
     * every time to stay on one file.
     */
    public final boolean getBoolean(IPreferKey key, boolean defaultValue) {
        return PreferencesAccessor.getBoolean(context, this.getPreferenceName(), this.getPreferenceMode(),
                key.name(), defaultValue, secure);

    }

    public final float getFloat(IPreferKey key, float defaultValue) {
        return PreferencesAccessor.getFloat(context, this.getPreferenceName(), this.getPreferenceMode(),
                key.name(), defaultValue, secure);
    }

    public final int getInt(IPreferKey key, int defaultValue) {
        return PreferencesAccessor.getInt(context, this.getPreferenceName(), this.getPreferenceMode(),
                key.name(), defaultValue, secure);
    }

    public final long getLong(IPreferKey key, long defaultValue) {
        return PreferencesAccessor.getLong(context, this.getPreferenceName(), this.getPreferenceMode(),
                key.name(), defaultValue, secure);
    }

    /**
     * Unlike the other getters and writers, this call passes no secure flag.
     */
    public final String getString(IPreferKey key, String defaultValue) {
        return PreferencesAccessor.getString(context, this.getPreferenceName(), this.getPreferenceMode(),
                key.name(), defaultValue);
    }

    public final void remove(final IPreferKey key) {
        PreferencesAccessor.remove(context, this.getPreferenceName(), this.getPreferenceMode(),
                key.name());
    }

    public final void putBoolean(IPreferKey key, boolean value) {
        PreferencesAccessor.putBoolean(context, this.getPreferenceName(), this.getPreferenceMode(),
                key.name(), value, secure);
    }

    public final void putFloat(IPreferKey key, float value) {
        PreferencesAccessor.putFloat(context, this.getPreferenceName(), this.getPreferenceMode(),
                key.name(), value, secure);
    }

    public final void putInt(IPreferKey key, int value) {
        PreferencesAccessor.putInt(context, this.getPreferenceName(), this.getPreferenceMode(),
                key.name(), value, secure);
    }

    public final void putLong(IPreferKey key, long value) {
        PreferencesAccessor.putLong(context, this.getPreferenceName(), this.getPreferenceMode(),
                key.name(), value, secure);
    }

    public final void putString(IPreferKey key, String value) {
        PreferencesAccessor.putString(context, this.getPreferenceName(), this.getPreferenceMode(),
                key.name(), value, secure);
    }

    // The set* names that callers use for the put* writers above.

    public final void setBoolean(IPreferKey key, boolean value) {
        putBoolean(key, value);
    }

    public final void setInt(IPreferKey key, int value) {
        putInt(key, value);
    }

    public final void setLong(IPreferKey key, long value) {
        putLong(key, value);
    }

    public final void setString(IPreferKey key, String value) {
        putString(key, value);
    }
}
