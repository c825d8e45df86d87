/*
 * Shows the healthy-function settings from its XML resource under the title string resource
 * setting_personality_function, and adds no listeners or behaviour of its own.
 */
package com.dradenix.mjweather.setting.fragment;

import androidx.annotation.NonNull;

import com.dradenix.mjweather.R;
import com.dradenix.mvpframe.MJPreferenceFragment;

public class SettingPersonalityHealthyFragment extends MJPreferenceFragment {
    @NonNull
    @Override
    protected String getTitleText() {
        return getString(R.string.setting_personality_function);
    }

    @Override
    protected int getPreferencesXmlRes() {
        return R.xml.setting_personality_healthy;
    }
}
