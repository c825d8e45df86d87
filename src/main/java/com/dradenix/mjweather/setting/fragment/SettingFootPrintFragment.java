/*
 * Shows a single footprint on/off switch and stores its state for the settings index. Flipping the
 * switch runs onPreferenceChange, which copies the new value into DefaultPrefer under
 * SettingFootPrintKey; SettingFragment reads that key to show the footprint summary. Each onResume
 * sets the switch from the default SharedPreferences under the switch's own key. Each onResume
 * also starts a LoadSettingsTask, whose result onSettingsLoaded ignores.
 */
package com.dradenix.mjweather.setting.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.task.LoadSettingsTask;
import com.dradenix.mjweather.setting.SettingFootPrintKey;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithSwitchButton;
import com.dradenix.mvpframe.MJPreferenceFragment;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.thread.ThreadType;

public class SettingFootPrintFragment extends MJPreferenceFragment implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener, LoadSettingsTask.QueryListener {
    private MJPreferenceWithSwitchButton switchPreference;

    @Override
    protected void initEvent() {
        super.initEvent();
        // The key must match the switch entry in R.xml.setting_foot_print, and the cast fails if
        // that entry is of another type.
        switchPreference = (MJPreferenceWithSwitchButton) findPreference("foot_print_setting_switch");
        switchPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    protected int getPreferenceResId() {
        return R.xml.setting_foot_print;
    }

    @NonNull
    @Override
    protected String getTitleText() {
        return getString(R.string.setting_item_foot_print);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        switch (key) {
            case "foot_print_setting_switch":
                // newValue arrives as a Boolean from the switch, and it is mirrored into
                // DefaultPrefer so that SettingFragment.onResume can read it under
                // SettingFootPrintKey.
                boolean accuratetemp = (boolean) newValue;
                DefaultPrefer defaultPrefer = new DefaultPrefer();
                defaultPrefer.putBoolean(new SettingFootPrintKey(), accuratetemp);
                break;
            default:
        }
        // Returning true accepts the change for every key, including keys that no case matches.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        new LoadSettingsTask(this).execute(ThreadType.NORMAL_THREAD, new Void[0]);
        // The key string is the switch's own, and the default of true matches the default
        // SettingFragment uses when nothing is stored yet.
        final boolean isOpen = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean
                ("foot_print_setting_switch",
                        true);
        if (switchPreference != null) {
            switchPreference.setChecked(isOpen);
        }
    }

    @Override
    public void onSettingsLoaded(LoadSettingsTask.Settings settings) {

    }

}
