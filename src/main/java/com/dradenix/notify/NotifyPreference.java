/*
 * Process-wide singleton store for notification settings, built on BaseProcessSafePreference and
 * saved under the NOTIFY_INFO preference name in MODE_PRIVATE. getInstance creates it lazily from
 * the given context or, failing that, the app context. Each getter and setter pair reads or writes
 * one KeyConstant with its own default.
 */
package com.dradenix.notify;

import android.content.Context;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BaseProcessSafePreference;
import com.dradenix.tool.preferences.core.IPreferKey;

public class NotifyPreference extends BaseProcessSafePreference {
    /**
     * Built from the first context that reaches getInstance; contexts passed later are ignored.
     */
    private static NotifyPreference instance;
    private static final Object instanceLock = new Object();

    private NotifyPreference(Context context) {
        super(context, false, true);
    }

    /**
     * Returns null only when both the argument and AppDelegate.getAppContext() are null, so
     * callers must check the result.
     */
    public static NotifyPreference getInstance(Context context) {
        if (context == null) {
            context = AppDelegate.getAppContext();
        }
        if (context == null) {
            return null;
        }
        // Holding instanceLock across the check and the creation means concurrent first calls
        // produce only one instance.
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new NotifyPreference(context);
            }
            return instance;
        }
    }

    /**
     * Each constant keys one stored value; the defaults live in the getters below, not here.
     */
    public enum KeyConstant implements IPreferKey {

        NOTIFY_WEATHER_SWITCH, EXTEND_NOTIFICATION_ENABLE,
        // 通知尺文字颜色值
        NOTIFY_TEXT_COLOR,
        // 通知尺背景颜色值
        NOTIFY_BACK_COLOR,
        NEED_TRANSFER,
        CHANGE_TO_DEFAULT,
        NOTIFY_DIALOG_SHOT_TIME, HAS_SHOWED_CLOSE_NOTIFY, CLOSE_DURING_THIS_START

    }

    public int getPreferenceVersion() {
        return 0;
    }

    @Override
    public String getPreferenceName() {
        return PreferenceNameEnum.NOTIFY_INFO.toString();
    }

    public void setExtendNotificationEnable(boolean enable) {
        setBoolean(KeyConstant.EXTEND_NOTIFICATION_ENABLE, enable);
    }

    public boolean isExtendNotificationEnable() {
        return getBoolean(KeyConstant.EXTEND_NOTIFICATION_ENABLE,
                false);
    }

    public void setNotifyDialogShotTime(long time) {
        setLong(KeyConstant.NOTIFY_DIALOG_SHOT_TIME, time);
    }

    public long getNotifyDialogShotTime() {
        // 0 is returned until a time has been stored.
        return getLong(KeyConstant.NOTIFY_DIALOG_SHOT_TIME, 0);
    }

    public void setNotifyWeatherSwitch(boolean enable) {
        setBoolean(KeyConstant.NOTIFY_WEATHER_SWITCH, enable);
    }

    public boolean isNotifyWeatherSwitch() {
        // 默认开启通知栏
        return getBoolean(KeyConstant.NOTIFY_WEATHER_SWITCH, true);

    }

    public void setHasShowedCloseNotify(boolean show) {
        setBoolean(KeyConstant.HAS_SHOWED_CLOSE_NOTIFY, show);
    }

    public boolean hasShowedCloseNotify() {
        return getBoolean(KeyConstant.HAS_SHOWED_CLOSE_NOTIFY, false);

    }

    public void setCloseDuringThisStart(boolean isClosedDuringThisStart) {
        setBoolean(KeyConstant.CLOSE_DURING_THIS_START, isClosedDuringThisStart);
    }

    public boolean isCloseDuringThisStart() {
        return getBoolean(KeyConstant.CLOSE_DURING_THIS_START, false);
    }

    public int getNotifyTextColor() {
        // Returns 0 when no text color has been saved; getNotifyBackColor follows the same rule.
        return getInt(KeyConstant.NOTIFY_TEXT_COLOR, 0);
    }

    public void setNotifyTextColor(int textColor) {
        setInt(KeyConstant.NOTIFY_TEXT_COLOR, textColor);
    }

    public int getNotifyBackColor() {
        return getInt(KeyConstant.NOTIFY_BACK_COLOR, 0);
    }

    public void setNotifyBackColor(int backColor) {
        setInt(KeyConstant.NOTIFY_BACK_COLOR, backColor);
    }

    public void setNeedTransfer(boolean isNeed) {
        setBoolean(KeyConstant.NEED_TRANSFER, isNeed);
    }

    public boolean isNeedTransfer() {
        // Unlike most flags here, this defaults to true until setNeedTransfer(false) is called.
        return getBoolean(KeyConstant.NEED_TRANSFER, true);
    }

    public void setChangeToDefault(boolean isChanged) {
        setBoolean(KeyConstant.CHANGE_TO_DEFAULT, isChanged);
    }

    public boolean isChangeToDefault() {
        // Defaults to false when never set.
        return getBoolean(KeyConstant.CHANGE_TO_DEFAULT,
                false);
    }

    @Override
    public int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }
}
