/*
 * Shows the skin shop settings page, with two entries: one opens the skin shop and the other opens
 * skin settings, passing along the entry's displayed title.
 */
package com.dradenix.mjweather.setting.fragment;

import android.preference.Preference;

import androidx.annotation.NonNull;

import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mvpframe.MJPreferenceFragment;

public class SettingPersonalitySkinShopFragment extends MJPreferenceFragment implements Preference.OnPreferenceClickListener {

    @Override
    protected void initPreferences() {
        super.initPreferences();
        // Both entries share this fragment's onPreferenceClick, which tells them apart by key.
        findPreference("setting_personality_function_skin_shop_enter").setOnPreferenceClickListener(this);
        findPreference("setting_personality_function_skin_shop_setting").setOnPreferenceClickListener(this);
    }

    @NonNull
    @Override
    protected String getTitleText() {
        return getString(R.string.setting_personality_skin_shop);
    }

    @Override
    protected int getPreferencesXmlRes() {
        return R.xml.setting_personality_skin_shop;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "setting_personality_function_skin_shop_enter":
                NavigationManager.gotoSkinShop(getActivity());
               break;
            case "setting_personality_function_skin_shop_setting":
                // The entry's title is passed as text, so the preference must have a title set, or
                // toString throws.
                NavigationManager.gotoSkinSetting(getActivity(), preference.getTitle().toString());
                break;
            default:
                break;
        }
        // Returning false leaves the click unconsumed for the framework's own handling.
        return false;
    }
}
