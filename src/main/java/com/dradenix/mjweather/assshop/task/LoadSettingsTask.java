/*
 * Gathers three display strings on a background thread: the current avatar's name, the time left
 * until the next enabled alarm, and the label of the voice language. The avatar name comes from
 * the database or a built-in string, and an active ad suit avatar overrides it. The result reaches
 * the listener on the main thread, and a listener that has been garbage collected is skipped.
 */
package com.dradenix.mjweather.assshop.task;

import com.dradenix.alarm.clock.AlarmClockData;
import com.dradenix.alarm.clock.AlarmClockManager;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjad.avatar.data.AvatarSuitAdInfo;
import com.dradenix.mjad.common.db.AdSuitAvatrDBManager;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.db.AvatarDBManager;
import com.dradenix.mjweather.weather.avatar.AvatarImageUtil;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.preferences.units.VOICE_LANGUAGE;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.lang.ref.WeakReference;

public class LoadSettingsTask extends MJAsyncTask<Void, Void, LoadSettingsTask.Settings> {
    /**
     * Plain result holder; the constructor takes the avatar name before the alarm text.
     */
    public static class Settings {
        public Settings(String avatarName, String alarmText, String voiceLanguage) {
            this.avatarName = avatarName;
            this.alarmText = alarmText;
            this.voiceLanguage = voiceLanguage;
        }

        public String alarmText;
        public String avatarName;
        public String voiceLanguage;
    }

    /**
     * Weak so the task does not keep the listener alive while it runs.
     */
    private WeakReference<QueryListener> listenerRef;

    public LoadSettingsTask(QueryListener listener) {
        super(ThreadPriority.NORMAL);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected Settings doInBackground(Void... voids) {

        AvatarDBManager dbManager = new AvatarDBManager();
        String showAvatar = "";
        AvatarInfo avatarInfo = dbManager.getAvatarById(new DefaultPrefer().getAvatarId());
        // When the stored avatar id has no database row, id 2 falls back to the default avatar
        // name string and any other id falls back to R.string.avatar_mona.
        if (avatarInfo == null) {
            if (new DefaultPrefer().getAvatarId() == 2) {
                showAvatar = MJApplication.sContext.getString(R.string.avatar_default_name);
            } else {
                showAvatar = MJApplication.sContext.getString(R.string.avatar_mona);
            }
        } else {
            showAvatar = avatarInfo.name;
        }

        AdSuitAvatrDBManager savedManger = new AdSuitAvatrDBManager(AppDelegate.getAppContext());
        AvatarSuitAdInfo adInfo = savedManger.getAdSuitInfo();
        // An active ad suit avatar, where getAvatarFlag is not -1, overrides the name found in the
        // database.
        if (adInfo != null && adInfo.avatarInfo != null && AvatarImageUtil.getAvatarFlag() != -1) {
            showAvatar = adInfo.avatarInfo.avatarName;
        }


        // Stays empty when there is no next alarm or when that alarm is disabled.
        String createTime = "";
        AlarmClockData alarmClockData = AlarmClockManager.getNextAlarm(MJApplication.sContext);
        if (alarmClockData != null) {
            long alarmTimeMill = AlarmClockManager.getAlarmTimeInMillis(alarmClockData);
            boolean alarmTimeEanable = alarmClockData.enabled;
            if (alarmTimeEanable) {
                createTime = AlarmClockManager.getRemainingTimeText(MJApplication.sContext, alarmTimeMill);
            }
        }


        // The enum constant's name is the fallback if the label lookup below throws.
        String voiceLanguage = SettingCenter.getInstance().getVoiceLanguage().name();
        try {
            VOICE_LANGUAGE dialectLanguage = SettingCenter.getInstance().getVoiceLanguage();
            ProcessPrefer processPrefer = new ProcessPrefer();
            String useVoiceLanguage = processPrefer.getString(ProcessPrefer.KeyConstant.KEY_SETTING_VOICE_LANGUAGE, VOICE_LANGUAGE.DEFAULT_VOICE.name());
            // If the stored process preference is still DEFAULT_VOICE and the app language is CN,
            // the default voice label is shown whatever voice language SettingCenter returns.
            if (VOICE_LANGUAGE.DEFAULT_VOICE.name().equals(useVoiceLanguage)) {
                if (SettingCenter.getInstance().getLanguage() == ELanguage.CN) {
                    dialectLanguage = VOICE_LANGUAGE.DEFAULT_VOICE;
                }
            }

            voiceLanguage = DeviceTool.getStringById(dialectLanguage.getDescId());
        } catch (Exception e) {
            MJLogger.e("LoadSettingsTask", e);
        }

        return new Settings(showAvatar, createTime, voiceLanguage);
    }

    @Override
    protected void onPostExecute(Settings settings) {
        super.onPostExecute(settings);

        // The listener may already have been collected, in which case the loaded settings are
        // dropped.
        QueryListener listener = listenerRef.get();
        if (listener != null) {
            listener.onSettingsLoaded(settings);
        }
    }

    public interface QueryListener {
        void onSettingsLoaded(Settings settings);
    }
}
