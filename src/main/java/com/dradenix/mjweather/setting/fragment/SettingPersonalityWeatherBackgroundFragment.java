/*
 * Controls two weather background switches: background animation and ad background. Both start
 * from the values stored in WeatherScenePreference. A change to either switch is written back
 * there and logged to statistics. A change to the ad switch also posts WeatherBgAdSwitchEvent and
 * logs SET_NEW_AD_BACKGROUND at most once per day, by comparing today's yyyyMMdd string with the
 * date last saved under SettingDayKey.
 */
package com.dradenix.mjweather.setting.fragment;

import android.content.Intent;
import android.preference.Preference;

import androidx.annotation.NonNull;

import com.dradenix.mjad.background.event.WeatherBgAdSwitchEvent;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.setting.SettingDayKey;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithSwitchButton;
import com.dradenix.mvpframe.MJPreferenceFragment;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.dorsaren.data.WeatherScenePreference;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class SettingPersonalityWeatherBackgroundFragment extends MJPreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {


    private MJPreferenceWithSwitchButton animSwitchPref;
    private MJPreferenceWithSwitchButton defaultSwitchPref;
    /**
     * Created in initPreferences; onPreferenceChange reads and writes through it, so it needs
     * initPreferences to have run.
     */
    private WeatherScenePreference weatherScenePrefs;

    /**
     * 日期字符串
     */
    private String getCurrentDateString() {
        Date currentDate = new Date();
        // Formats the date as an eight-digit year-month-day string in the device's default time
        // zone, so two equal strings mean the same calendar day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(currentDate);
    }

    /**
     * 取出保存的最后一次开关操作的日期
     */
    private String getSavedDateString() {
        // The empty default never equals a formatted date, so the very first ad toggle always
        // counts as a new day.
        return new DefaultPrefer().getString(new SettingDayKey(), "");
    }

    /**
     * 保存当前操作的日期
     */
    private void saveCurrentDate() {
        new DefaultPrefer().setString(new SettingDayKey(), getCurrentDateString());
    }


    @Override
    protected void initPreferences() {
        super.initPreferences();
        animSwitchPref = (MJPreferenceWithSwitchButton) findPreference("setting_personality_function_weather_background_anim");
        defaultSwitchPref = (MJPreferenceWithSwitchButton) findPreference("setting_personality_function_weather_background_default");
        // Both switches report to onPreferenceChange, which tells them apart by key.
        defaultSwitchPref.setOnPreferenceChangeListener(this);
        animSwitchPref.setOnPreferenceChangeListener(this);

        weatherScenePrefs = new WeatherScenePreference();
        boolean isOpenedAmin = weatherScenePrefs.isAnimationEnabled();
        // The switches' displayed states are set from the stored values rather than from the XML
        // defaults.
        animSwitchPref.setSwitchChecked(isOpenedAmin);
        boolean is_open_default = weatherScenePrefs.isAdEnabled();
        defaultSwitchPref.setSwitchChecked(is_open_default);
    }

    @NonNull
    @Override
    protected String getTitleText() {
        return getString(R.string.setting_personality_weather_background);
    }

    @Override
    protected int getPreferencesXmlRes() {
        return R.xml.setting_personality_weather_background;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent();

        switch (preference.getKey()) {
            default:
                break;

        }
        if (intent != null) {
            startActivity(intent);
        }
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (preference.getKey()) {
            case "setting_personality_function_weather_background_anim":
                // The cast unboxes newValue, which a switch preference supplies as a Boolean.
                boolean isOpen = (boolean) newValue;
                animSwitchPref.setSwitchChecked(isOpen);
                weatherScenePrefs.setAnimationEnabled(isOpen);
                // The statistics value is "1" when animation is turned on and "0" when it is
                // turned off.
                EventManager.getInstance().onEventWithValue(EVENT_TAG.SETTINGS_ANIMATION_CLICK, isOpen ? "1" : "0");
                break;
            case "setting_personality_function_weather_background_default":
                boolean isOpenAd = (boolean) newValue;
                if (isOpenAd) {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.SET_NEW_AD_BACKGROUND_CLICK, "1");
                } else {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.SET_NEW_AD_BACKGROUND_CLICK, "0");
                }
                // The event carries the new state itself, so subscribers get the value without
                // reading the setting written below.
                EventBus.getDefault().post(new WeatherBgAdSwitchEvent(isOpenAd));
                // 每天只统计一次
                if (!getSavedDateString().equals(getCurrentDateString())) {
                    saveCurrentDate();
                    EventManager.getInstance().onEvent(EVENT_TAG.SET_NEW_AD_BACKGROUND);
                }

                weatherScenePrefs.setAdEnabled(isOpenAd);
                break;
        }
        // Returning true accepts the change for both switches.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
