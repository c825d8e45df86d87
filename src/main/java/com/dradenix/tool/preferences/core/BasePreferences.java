/*
 * Base wrapper over one SharedPreferences file that a subclass names through getPreferenceName and
 * getPreferenceMode, keyed by IPreferKey names. Booleans are stored natively, while numbers, lists
 * and objects are stored as strings and parsed back on read. A key must therefore be written and
 * read through the same family of methods. One editor is created at construction, and every write
 * applies it at once.
 */
package com.dradenix.tool.preferences.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePreferences {

    private SharedPreferences preferences;
    protected SharedPreferences.Editor editor;

    /**
     * Calls the abstract name and mode getters during construction, before any subclass field is
     * initialized, so those getters cannot rely on the subclass's own fields.
     */
    protected BasePreferences(Context context) {
        this.preferences = context.getSharedPreferences(this.getPreferenceName(),
                this.getPreferenceMode());
        this.editor = this.preferences.edit();
    }

    public abstract String getPreferenceName();

    public abstract int getPreferenceMode();

    public <T extends Object> T getObject(IPreferKey key, T defaultObj) {
        String stored = this.preferences.getString(key.name(), "");
        // A missing or empty value yields defaultObj; otherwise the stored String itself is
        // returned as T.
        return TextUtils.isEmpty(stored) ? defaultObj : (T) stored;
    }

    /**
     * Example: with nothing stored under the key and defaultObj 5, this returns "5".
     */
    public <S extends Number> String getNumberAsString(IPreferKey key, S defaultObj) {
        String defaultString = defaultObj.toString();
        String stored = this.preferences.getString(key.name(), "");
        return TextUtils.isEmpty(stored) ? defaultString : stored;
    }

    /**
     * isEnable picks a SecurePreferences over the named file instead of the platform preferences;
     * every other method then uses whichever was chosen.
     */
    protected BasePreferences(Context context,boolean isEnable) {
        if (isEnable) {
            this.preferences = new SecurePreferences(context, this.getPreferenceName(),
                    this.getPreferenceMode());
        } else {
            this.preferences = context.getSharedPreferences(getPreferenceName(),
                    getPreferenceMode());
        }
        this.editor = this.preferences.edit();
    }

    public boolean getBoolean(IPreferKey key, boolean defaultValue) {
        return this.preferences.getBoolean(key.name(), defaultValue);
    }

    public Double getDouble(IPreferKey key, Double defaultValue) {
        return Double.valueOf(this.getNumberAsString(key, defaultValue));
    }

    public Float getFloat(IPreferKey key, Float defaultValue) {
        return Float.valueOf(this.getNumberAsString(key, defaultValue));

    }

    public int getInt(IPreferKey key, int defaultValue) {
        // Parses the stored string, so a non-numeric string throws NumberFormatException, and a
        // value stored natively as an int fails in getString.
        return Integer.parseInt(this.getNumberAsString(key, defaultValue));
    }

    public List<Number> getList(IPreferKey key, String defaultValue) {
        List<Number> result = new ArrayList<>();
        String stored = this.preferences.getString(key.name(), defaultValue);
        if (!TextUtils.isEmpty(stored)) {
            // String.split drops trailing empty pieces, so the trailing comma written by putList
            // is harmless: "3,2.5," reads back as [3L, 2.5]. Each piece is tried as long first,
            // then as double.
            String[] arr = stored.split(",");
            for (String s : arr) {
                try {
                    result.add(Long.parseLong(s));
                } catch (NumberFormatException e) {
                    result.add(Double.valueOf(s));
                }
            }
        }
        return result;
    }

    public long getLong(IPreferKey key, long defaultValue) {
        // Skips getNumberAsString and turns the default into its decimal string, for example 0
        // becomes "0".
        return Long.parseLong(this.preferences.getString(key.name(), defaultValue + ""));
    }

    public String getString(IPreferKey key, String defaultValue) {
        return this.preferences.getString(key.name(), defaultValue);
    }

    @Deprecated
    public String getStringByName(String key, String defaultValue) {
        return this.preferences.getString(key, defaultValue);
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener preferenceListener) {
        this.preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public void remove(final IPreferKey key) {
        this.editor.remove(key.name());
        this.editor.apply();
    }

    public <S extends Number> void putNumber(IPreferKey key, S value) {
        // String.valueOf keeps the number's toString form, for example 1.5f is stored as "1.5".
        this.editor.putString(key.name(), String.valueOf(value));
        this.editor.apply();
    }

    public <T extends Object> void putObject(IPreferKey key, T value) {
        this.editor.putString(key.name(), String.valueOf(value));
        this.editor.apply();
    }

    /**
     * A null key is ignored rather than throwing, but a null value fails on unboxing with
     * NullPointerException.
     */
    public void putBoolean(IPreferKey key, Boolean value) {
        if (key != null) {
            this.editor.putBoolean(key.name(), value);
            this.editor.apply();
        }
    }

    public void putFloat(IPreferKey key, Float value) {
        putNumber(key, value);
    }

    public void putInt(IPreferKey key, int value) {
        putNumber(key, value);
    }

    public <T extends Object> void putList(IPreferKey key, List<T> value) {

        // A null or empty list writes nothing, so any earlier value under the key stays.
        if (value != null && !value.isEmpty()) {

            StringBuilder builder = new StringBuilder();
            for (Object item : value) {
                // Every element, the last one included, is followed by a comma, for example [1, 2]
                // is stored as "1,2,".
                builder.append(item.toString()).append(",");
            }
            putObject(key, builder.toString());
        }
    }

    public void putLong(IPreferKey key, Long value) {
        putNumber(key, value);
    }

    public void putString(IPreferKey key, String value) {
        putObject(key, value);
    }


    @Deprecated
    public void putStringByName(String key, String value) {
        this.editor.putString(key, value);
        this.editor.apply();
    }


    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener preferenceListener) {
        this.preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    // The set* names that callers use for the put* writers above.

    public void setBoolean(IPreferKey key, boolean value) {
        putBoolean(key, value);
    }

    public void setFloat(IPreferKey key, float value) {
        putFloat(key, value);
    }

    public void setInt(IPreferKey key, int value) {
        putInt(key, value);
    }

    public void setLong(IPreferKey key, long value) {
        putLong(key, value);
    }

    public void setString(IPreferKey key, String value) {
        putString(key, value);
    }
}
