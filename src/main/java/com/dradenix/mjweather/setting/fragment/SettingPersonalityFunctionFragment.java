/*
 * Lists the personality feature entries, each of which opens a detail screen and logs one
 * statistics event. A click turns the preference key into a target by removing the "pref_key_"
 * prefix and passes it to NavigationManager.gotoSettingDetail. The information entry is kept, and
 * given a click listener, only when the app language is CN. Every other entry is removed from its
 * category.
 */
package com.dradenix.mjweather.setting.fragment;

import android.preference.Preference;

import androidx.annotation.NonNull;

import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceCategory;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithValue;
import com.dradenix.mvpframe.MJPreferenceFragment;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class SettingPersonalityFunctionFragment extends MJPreferenceFragment implements Preference.OnPreferenceClickListener {
    private MJPreferenceWithValue informationPref;
    private MJPreferenceCategory categoryPref;

    /**
     * Worked example: "pref_key_setting_personality_widget" becomes "setting_personality_widget".
     * A key without the prefix, such as "setting_personality_function_skin_shop_setting", is
     * passed on unchanged.
     */
    private void openPreferenceTarget(Preference preference) {
        String preferenceTarget = preference.getKey().replace("pref_key_", "");
        NavigationManager.gotoSettingDetail(getActivity(), preferenceTarget);
    }

    @Override
    protected void initPreferences() {
        super.initPreferences();
        // Four entries get their listener here; the information entry's listener is set in
        // initPreferenceViews, and only when that entry is kept.
        findPreference("setting_personality_function_skin_shop_setting").setOnPreferenceClickListener(this);
        findPreference("pref_key_setting_personality_widget").setOnPreferenceClickListener(this);
        findPreference("pref_key_setting_personality_assist").setOnPreferenceClickListener(this);
        findPreference("pref_key_setting_personality_weather_background").setOnPreferenceClickListener(this);
    }

    @Override
    protected void initPreferenceViews() {
        super.initPreferenceViews();

        categoryPref = (MJPreferenceCategory) findPreference("pref_key_setting_personality");
        informationPref = (MJPreferenceWithValue) findPreference("pref_key_setting_personality_information");
        if (!SettingCenter.getInstance().getLanguage().name().equals("CN")) {
            categoryPref.removePreference(informationPref);
        }
        // When the language is CN the information entry stays and handles its own clicks; for any
        // other language it is taken out of its category.
        if(!SettingCenter.getInstance().getLanguage().equals(ELanguage.CN)){
            categoryPref.removePreference(informationPref);
        }else{
            informationPref.setOnPreferenceClickListener(this);
        }
    }

    @NonNull
    @Override
    protected String getTitleText() {
        return getString(R.string.setting_item_launcher_widget);
    }

    @Override
    protected int getPreferencesXmlRes() {
        return R.xml.setting_personality_function;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each branch navigates and then logs SET_FUNCTION_DETAIL_CLICK with a value from "1" to
        // "5"; the widget and skin-shop-setting entries both log "1". The weather background case
        // falls through to default, which only breaks.
        switch (preference.getKey()) {
            case "pref_key_setting_personality_widget":
                openPreferenceTarget(preference);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.SET_FUNCTION_DETAIL_CLICK, "1");
                break;
            case "pref_key_setting_personality_assist":
                openPreferenceTarget(preference);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.SET_FUNCTION_DETAIL_CLICK, "3");
                break;
            case "setting_personality_function_skin_shop_setting":
                openPreferenceTarget(preference);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.SET_FUNCTION_DETAIL_CLICK, "1");
                break;
            case "pref_key_setting_personality_skin_shop":
                openPreferenceTarget(preference);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.SET_FUNCTION_DETAIL_CLICK, "4");
                break;
            case "pref_key_setting_personality_information":
                openPreferenceTarget(preference);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.SET_FUNCTION_DETAIL_CLICK, "2");
                break;
            case "pref_key_setting_personality_weather_background":
                openPreferenceTarget(preference);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.SET_FUNCTION_DETAIL_CLICK, "5");
            default:
                break;
        }
        // Returning false leaves the click unconsumed for the framework's own handling.
        return false;
    }
}
