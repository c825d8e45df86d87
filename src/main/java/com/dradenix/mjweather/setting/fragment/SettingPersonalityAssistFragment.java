/*
 * Shows the assistant settings screen and keeps its value texts and the avatar switch in step with
 * stored state. Clicking the alarm, shift-assist and language entries opens their sub-screens.
 * Each onResume starts a LoadSettingsTask, whose result arrives in onSettingsLoaded and fills in
 * the entries' value texts. It also reads the avatar switch from the default SharedPreferences and
 * shows or hides the shift-assist entry to match. Turning the switch on or off posts two EventBus
 * events, logs statistics and writes the state to two preference stores. categoryAvatar and
 * shiftAssistPref are used without null checks, so initPreferences must have run first.
 */
package com.dradenix.mjweather.setting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.event.AvatarDismisDialogEvent;
import com.dradenix.mjweather.assshop.event.AvatarStateChangedEvent;
import com.dradenix.mjweather.assshop.task.LoadSettingsTask;
import com.dradenix.mjweather.assshop.voice.AssistShopSettingSubActivity;
import com.dradenix.mjweather.setting.SettingAssistKey;
import com.dradenix.mjweather.setting.activity.ChangeVoiceLanguageActivity;
import com.dradenix.mjweather.setting.activity.SettingVoiceAlarmActivity;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceCategory;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithSwitchButton;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithValue;
import com.dradenix.mvpframe.MJPreferenceFragment;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.thread.ThreadType;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click listener, change listener and LoadSettingsTask result listener, so every
 * callback works on the fields set in initPreferences.
 */
public class SettingPersonalityAssistFragment extends MJPreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, LoadSettingsTask.QueryListener {
    private MJPreferenceWithValue shiftAssistPref;
    private MJPreferenceWithValue voiceAlarmPref;

    /**
     * clothesShiftPref and shiftAssistPref are looked up with the same key, so both fields refer
     * to the same preference object.
     */
    private MJPreferenceWithValue clothesShiftPref;
    private MJPreferenceWithValue voiceLanguagePref;

    private MJPreferenceCategory categoryAvatar;
    private MJPreferenceWithSwitchButton avatarSwitchPref;

    @Override
    public void onSettingsLoaded(LoadSettingsTask.Settings settings) {
        // Each value is applied only when both the preference and the loaded text are non-null, so
        // a missing text leaves the earlier value shown; settings itself must not be null.
        if(voiceAlarmPref != null && settings.alarmText != null){
            voiceAlarmPref.setValueText(settings.alarmText);
        }
        if(clothesShiftPref != null && settings.avatarName != null){
            clothesShiftPref.setValueText(settings.avatarName);
        }
        if(voiceLanguagePref!= null && settings.voiceLanguage != null){
            voiceLanguagePref.setValueText(settings.voiceLanguage);
        }
    }


    @Override
    protected void initPreferences() {
        super.initPreferences();

        findPreference("setting_personality_function_clothes_shop_shift_assist").setOnPreferenceClickListener(this);
        findPreference("setting_personality_function_voice_shop_set_alarm").setOnPreferenceClickListener(this);
        findPreference("setting_personality_function_voice_shop_language").setOnPreferenceClickListener(this);
        // The cast needs the XML entry with this key to be an MJPreferenceWithSwitchButton,
        // otherwise a ClassCastException is thrown here.
        avatarSwitchPref = (MJPreferenceWithSwitchButton) findPreference("assist_shop_setting_avatar_switch");
        avatarSwitchPref.setOnPreferenceChangeListener(this);

        // The category found here is the group that onResume and onPreferenceChange add the
        // shift-assist entry to and remove it from.
        categoryAvatar = (MJPreferenceCategory) findPreference("category_shop_setting_avatar");

        shiftAssistPref = (MJPreferenceWithValue) findPreference("setting_personality_function_clothes_shop_shift_assist");
        voiceAlarmPref = (MJPreferenceWithValue) findPreference("setting_personality_function_voice_shop_set_alarm");
        clothesShiftPref = (MJPreferenceWithValue) findPreference("setting_personality_function_clothes_shop_shift_assist");
        voiceLanguagePref = (MJPreferenceWithValue) findPreference("setting_personality_function_voice_shop_language");
    }

    @NonNull
    @Override
    protected String getTitleText() {
        return getString(R.string.setting_personality_assist);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getPreferencesXmlRes() {
        return R.xml.setting_personality_assist;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the avatar switch registers this listener, so the default branch just accepts the
        // value.
        switch (preference.getKey()) {
            case "assist_shop_setting_avatar_switch":
                // Both events go out before newValue is read, so they are sent whether the switch
                // turns on or off.
                EventBus.getDefault().post(new AvatarDismisDialogEvent());
                EventBus.getDefault().post(new AvatarStateChangedEvent(null, 4));
                // newValue is unboxed as a Boolean, which holds for a switch preference; any other
                // type would throw.
                if ((Boolean) newValue) {
                    // Turning the switch on puts the shift-assist entry back, and turning it off
                    // removes it, so the entry is shown only while the avatar is enabled.
                    categoryAvatar.addPreference(shiftAssistPref);
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.AVATAR_USE_SCALE_CLICK, "1");
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.SET_USE_ASSISTANT_CLICK, "1");
                } else {
                    categoryAvatar.removePreference(shiftAssistPref);
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.AVATAR_USE_SCALE_CLICK, "0");
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.SET_USE_ASSISTANT_CLICK, "0");
                }
                boolean avatarState = (boolean) newValue;
                // The same state is stored twice: as a boolean under SettingAssistKey, and
                // inverted for the ad module, so true is stored as 0 and false as 1.
                new DefaultPrefer().setBoolean(new SettingAssistKey(), avatarState);
                new MojiAdPreference().setAvatarClosed(avatarState ? 0 : 1);
                break;
            default:
                break;
        }
        // Returning true accepts the change, so the switch keeps the value the user picked.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = null;
        switch (preference.getKey()) {
            case "setting_personality_function_voice_shop_set_alarm":
                intent = new Intent(getActivity(), SettingVoiceAlarmActivity.class);
                break;
            case "setting_personality_function_clothes_shop_shift_assist":
                AssistShopSettingSubActivity.openSetting(getActivity());
                EventManager.getInstance().onEvent(EVENT_TAG.SET_MY_ASSISTANT_CLICK);
                break;
            case "setting_personality_function_voice_shop_language":
                startActivity(new Intent(getActivity(), ChangeVoiceLanguageActivity.class));
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
        // Returning false leaves the click unconsumed, so the framework may still run its own
        // handling for the preference.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        //异步加载助手设置
        new LoadSettingsTask(this).execute(ThreadType.NORMAL_THREAD, new Void[0]);
        // The key defaults to true when it has never been written, so on first use the switch
        // shows as on and the shift-assist entry is visible.
        boolean avatarState = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("assist_shop_setting_avatar_switch", true);
        if (!avatarState) {
            // Runs on every resume so the entry's visibility follows the stored value even if it
            // changed elsewhere, for example stored false removes the entry.
            categoryAvatar.removePreference(shiftAssistPref);
        } else {
            categoryAvatar.addPreference(shiftAssistPref);
        }
        // The switch is set from the same stored value, so its displayed state and the entry's
        // visibility agree.
        if (avatarSwitchPref != null) {
            avatarSwitchPref.setSwitchChecked(avatarState);
        }
    }
}
