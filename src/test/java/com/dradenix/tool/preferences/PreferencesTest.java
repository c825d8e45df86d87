/*
 * Checks three layers of preference storage: ToolPrefer reads back a value written through another
 * instance, SettingPrefer round-trips boolean, int and float values, and SecurePreferences stores
 * entries so that plain SharedPreferences of the same name reveal neither the key nor the value.
 * setUp initializes AppDelegate with the test application before each test.
 */
package com.dradenix.tool.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.dradenix.preferences.SettingPrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppDelegate.init(context, false);
    }

    @Test
    public void processSafePreferenceStoresAndReads() {
        ToolPrefer prefer = new ToolPrefer();
        assertEquals("", prefer.getUserUuid());
        prefer.setUserUuid("uuid-1");
        // A fresh instance reads the value, so it comes from storage rather than from a field of
        // the first instance.
        assertEquals("uuid-1", new ToolPrefer().getUserUuid());
    }

    @Test
    public void basePreferencesKeepNumbersAsText() {
        // the singleton outlives a test's application, so each value is set before it is read
        SettingPrefer prefer = SettingPrefer.getInstance();
        prefer.setAutoUpdate(true);
        assertTrue(prefer.isAutoUpdate());
        // Set to false after true, so the later read proves the value is overwritten rather than
        // left from the first write.
        prefer.setAutoUpdate(false);
        prefer.setAppVersion(7012);
        prefer.setUpdateInterval(1.5f);
        assertFalse(prefer.isAutoUpdate());
        assertEquals(7012, prefer.getAppVersion());
        // A delta of zero is enough because 1.5 is exact as a float and must come back unchanged.
        assertEquals(1.5f, prefer.getUpdateInterval(), 0f);
    }

    @Test
    public void securePreferencesHideKeysAndValues() {
        SecurePreferences secure = new SecurePreferences(context, "secure_test", Context.MODE_PRIVATE);
        secure.edit().putInt("count", 42).putBoolean("flag", true).putString("token", "abc").apply();
        // A second instance over the same file reads what the first applied, right after apply.
        SecurePreferences reopened = new SecurePreferences(context, "secure_test", Context.MODE_PRIVATE);
        assertEquals(42, reopened.getInt("count", 0));
        assertTrue(reopened.getBoolean("flag", false));
        assertEquals("abc", reopened.getString("token", null));
        // A missing key returns the caller's default.
        assertEquals(-1L, reopened.getLong("missing", -1L));

        // The same file read without the wrapper: no raw "token" key and no stored value
        // containing "abc" shows that both keys and values are stored transformed.
        SharedPreferences plain = context.getSharedPreferences("secure_test", Context.MODE_PRIVATE);
        assertFalse(plain.contains("token"));
        for (Object value : plain.getAll().values()) {
            assertFalse(String.valueOf(value).contains("abc"));
        }
        reopened.edit().remove("count").apply();
        // Removal goes through the wrapper's editor and is seen by contains at once.
        assertFalse(reopened.contains("count"));
    }
}
