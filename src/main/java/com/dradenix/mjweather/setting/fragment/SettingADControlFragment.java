/*
 * Settings screen with three switch rows for ads and recommendations. All three route changes to
 * one listener that accepts every change. Only the ad-control switch stores its value in
 * DefaultPrefer under SettingADControlKey and sends it to the server. On each resume a
 * LoadSettingsTask is started and the ad switch is re-synced from the default SharedPreferences.
 */
package com.dradenix.mjweather.setting.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dradenix.http.me.PersonalAdControlRequest;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.task.LoadSettingsTask;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithSwitchButton;
import com.dradenix.mvpframe.MJPreferenceFragment;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.SettingADControlKey;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadType;

public class SettingADControlFragment extends MJPreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, LoadSettingsTask
        .QueryListener {

    /**
     * Kept for onResume; it stays null until initEvent assigns it.
     */
    private MJPreferenceWithSwitchButton adControlSwitch;


    @Override
    public void onSettingsLoaded(LoadSettingsTask.Settings settings) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getPreferenceXmlRes() {
        return R.xml.setting_ad_control;
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // The key string must match the one read back in onResume and the one checked in
        // onPreferenceChange.
        adControlSwitch = (MJPreferenceWithSwitchButton) findPreference("ad_control_setting_switch");
        adControlSwitch.setOnPreferenceChangeListener(this);
        MJPreferenceWithSwitchButton timeSceneRecommendSwitch = (MJPreferenceWithSwitchButton) findPreference(getString(R.string.setting_time_scene_recommend_switch));
        timeSceneRecommendSwitch.setOnPreferenceChangeListener(this);

        MJPreferenceWithSwitchButton feedRecommendSwitch = (MJPreferenceWithSwitchButton) findPreference(getString(R.string.setting_feed_recommend_switch));
        feedRecommendSwitch.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        if (key.equalsIgnoreCase("ad_control_setting_switch")) {
            boolean isAgreeUploadSwitch = (boolean) newValue;
            new DefaultPrefer().putBoolean(new SettingADControlKey(), isAgreeUploadSwitch);
            requestAdControl(isAgreeUploadSwitch);
        }
        return true;
    }

    private void requestAdControl(boolean isOn) {
        // Sends 1 for on and 0 for off. The outcome is only logged, so a failure leaves the local
        // value already written above with no retry or rollback.
        PersonalAdControlRequest personalAdControlRequest = new PersonalAdControlRequest(isOn ? 1 : 0);
        personalAdControlRequest.execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc response) {
                MJLogger.info("adControlRequest", "adControlRequest success");
            }

            @Override
            protected void onFailed(MJException e) {
                MJLogger.info("adControlRequest", "adControlRequest fail");
            }
        });
    }

    @Override
    @NonNull
    protected String getTitleText() {
        return getString(R.string.setting_key_ad_control);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on a normal worker thread; the onSettingsLoaded callback above does nothing with
        // the result.
        new LoadSettingsTask(SettingADControlFragment.this).execute(ThreadType.NORMAL_THREAD, new Void[0]);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The switch defaults to on when no value has been stored yet.
        boolean isChecked = preferences.getBoolean("ad_control_setting_switch", true);
        // The null check covers a resume before initEvent has assigned the switch.
        if (adControlSwitch != null) {
            adControlSwitch.setChecked(isChecked);
        }
    }

}
