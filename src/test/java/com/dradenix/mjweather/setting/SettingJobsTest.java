/*
 * Tests the settings page and the screens it opens under Robolectric. openSettings builds
 * SettingActivity and drains the main looper. item finds a preference by key in the
 * PreferenceFragment hosted in fl_container. click calls that preference's click listener directly
 * and drains the looper again, and waitFor polls a condition while asynchronous work runs. Unit
 * and language choices are read back through the SettingCenter singleton, which outlives a test,
 * so tearDown resets the language to DEFAULT.
 */
package com.dradenix.mjweather.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceFragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dradenix.ScreenText;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.activity.MojiTeamIntroduceActivity;
import com.dradenix.mjweather.setting.activity.SettingActivity;
import com.dradenix.mjweather.setting.fragment.SettingCommonLanguageActivity;
import com.dradenix.mjweather.setting.fragment.SettingCommonUnitsActivity;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.tool.FilePathUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The settings page: a unit chosen in its units screen is kept and read by the values shown; a
 * language chosen restarts the pages in it; the cache entry clears the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    private static SettingActivity openSettings() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idling lets posted setup work run, so the fragment's preferences exist before item looks
        // them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Preference item(SettingActivity activity, String key) {
        // The fragment is an android.preference one, so it comes from getFragmentManager and not
        // from a support fragment manager.
        PreferenceFragment page = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fl_container);
        return page.findPreference(key);
    }

    private static void click(Preference preference) {
        // Calls the listener directly rather than tapping a list row; a preference with no
        // listener would throw NullPointerException here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about 5 seconds, and returns without error on
        // timeout, so callers assert the condition afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aUnitChosenInSettingsIsKeptAndShownInTemperatures() {
        SettingActivity settings = openSettings();
        click(item(settings, "pref_key_setting_item_units"));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingCommonUnitsActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<SettingCommonUnitsActivity> units = Robolectric.buildActivity(SettingCommonUnitsActivity.class, next).setup();
        ((RadioButton) units.get().findViewById(R.id.unit_rg_temp_f)).performClick();
        // The assertions come after pause, so the choice is checked once the units screen has left
        // the foreground.
        units.pause();

        assertEquals(UNIT_TEMP.FAHENHEIT, SettingCenter.getInstance().getUnitTemp());
        // 30 °C in Fahrenheit is 30 × 9 / 5 + 32 = 86.
        assertEquals("86", UNIT_TEMP.getValueStringByCurrentUnitTemp(30, false));

        // reset brings the language's default units back, checked in place of the chosen ones
        units.resume();
        ((RadioButton) units.get().findViewById(R.id.unit_rg_wind_mile)).performClick();
        ((RadioButton) units.get().findViewById(R.id.unit_rg_pressure_mmHg)).performClick();
        // Reset follows two changed choices, so all three groups are seen to go back: temperature
        // to centigrade, wind to beau and pressure to hPa.
        units.get().findViewById(R.id.reset).performClick();
        units.pause();
        assertEquals(UNIT_TEMP.CENTIGRADE, SettingCenter.getInstance().getUnitTemp());
        // The checked buttons are read from the same paused activity, so they must show the reset
        // values and not only the stored ones.
        assertEquals(R.id.unit_rg_temp_centigrade, ((RadioGroup) units.get().findViewById(R.id.unit_rg_temp)).getCheckedRadioButtonId());
        assertEquals(R.id.unit_rg_wind_beau, ((RadioGroup) units.get().findViewById(R.id.unit_rg_wind)).getCheckedRadioButtonId());
        assertEquals(R.id.unit_rg_pressure_hPa, ((RadioGroup) units.get().findViewById(R.id.unit_rg_pressure)).getCheckedRadioButtonId());
    }

    @After
    public void tearDown() {
        SettingCenter.getInstance().setLanguage(ELanguage.DEFAULT);
    }

    @Test
    public void aLanguageChosenIsKeptAndTheSettingsAndThenTheHomeRestartInIt() {
        SettingCommonLanguageActivity languages = Robolectric.buildActivity(SettingCommonLanguageActivity.class).setup().get();
        ListView list = languages.findViewById(R.id.language_list);
        // The row index is the enum's ordinal, so the list's rows must follow ELanguage's
        // declaration order.
        int hk = ELanguage.HK.ordinal();
        // The row view is made straight from the adapter, not taken from the list's children.
        list.performItemClick(list.getAdapter().getView(hk, null, list), hk, hk);

        assertEquals(ELanguage.HK, SettingCenter.getInstance().getLanguage());
        assertTrue(languages.isFinishing());
        // Choosing a language finishes the picker and starts SettingActivity again.
        Intent settings = shadowOf(languages).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        // leaving the restarted settings opens the home screen again, as the language change asks
        SettingActivity restarted = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        // Leaving the restarted settings must start the home screen with the changeLanguage extra
        // set to true.
        restarted.onBackPressed();
        Intent home = shadowOf(restarted).getNextStartedActivity();
        assertEquals("com.dradenix.mjweather.MainActivity", home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("changeLanguage", false));
    }

    @Test
    public void theCacheEntryShowsTheCacheSizeAndClearsAllButTheKeptImages() throws Exception {
        // Three files of 3 × 1024 = 3072 bytes each are written under the root path: one in
        // imageCache, one in imgNotDeleteCache and one in data.
        File cache = new File(FilePathUtil.getRootPath(), "imageCache/a.bin");
        File kept = new File(FilePathUtil.getRootPath(), "imgNotDeleteCache/b.bin");
        File other = new File(FilePathUtil.getRootPath(), "data/c.bin");
        for (File f : new File[]{cache, kept, other}) {
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[3 * 1024]);
            }
        }
        SettingActivity settings = openSettings();
        Preference entry = item(settings, "pref_key_clean_cache");
        // The size is filled in asynchronously. Nine KB are written in all, yet the summary must
        // end in 3K after the point_used prefix, so only one of the files is counted.
        waitFor(() -> String.valueOf(entry.getSummary()).endsWith("3K"));
        assertEquals(settings.getString(R.string.point_used) + "3K", String.valueOf(entry.getSummary()));

        click(entry);
        // Clearing runs asynchronously. The test waits for the imageCache file to go, then checks
        // that the other two files remain.
        waitFor(() -> !cache.exists());
        assertFalse(cache.exists());
        assertTrue(kept.exists());
        assertTrue(other.exists());
    }

    @Test
    public void theTeamEntryOpensTheTeamIntroduction() {
        SettingActivity settings = openSettings();
        click(item(settings, "pref_key_about_moji_team"));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MojiTeamIntroduceActivity.class.getName(), next.getComponent().getClassName());
        // The team page is built from the intent the settings started.
        MojiTeamIntroduceActivity team = Robolectric.buildActivity(MojiTeamIntroduceActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's text under the decor view must include the setting_about_moji_team string.
        assertTrue(ScreenText.of(team.getWindow().getDecorView()).contains(team.getString(R.string.setting_about_moji_team)));
    }
}
