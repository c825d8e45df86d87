/*
 * Keeps notification and push settings in the "setting_notification_prefer" store, reached through
 * one lazily created shared instance. The reminder switch getters, including isNotDisturb, return
 * true when unset, and setFlag writes any of them by key. When no morning or night reminder time
 * has been stored, a default is derived from SettingPrefer's auto-update random minutes. The push
 * city is saved as a city id plus a location flag and rebuilt into an AreaInfo on read. The real
 * push city id and a sync-needed flag are kept under separate keys.
 */
package com.dradenix.preferences;

import android.content.Context;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.core.BaseProcessSafePreference;
import com.dradenix.tool.preferences.core.IPreferKey;

public class SettingNotificationPrefer extends BaseProcessSafePreference {
    /**
     * Set on the first getInstance() call; the private constructor means the class builds no other
     * instance itself.
     */
    private static SettingNotificationPrefer instance;

    private SettingNotificationPrefer() {
        // Uses the application context from AppDelegate and passes false to the superclass, where
        // ProcessPrefer passes true.
        super(AppDelegate.getAppContext(), false);
    }

    public enum KeyConstant implements IPreferKey {
        // 新消息提醒
        PREF_KEY_MN_NEW_MESSAGE,
        // 降雨提醒
        PREF_KEY_MN_RAIN_REMIND,
        // 灾害预警
        PREF_KEY_MN_DISASTER_REMIND,
        // 污染预警
        PREF_KEY_MN_POLLUTION_REMIND,
        // 发生移动气象台预报通知
        PREF_KEY_MN_MOVE_METEOROLOGICAL,
        // 关注变化
        PREF_KEY_MN_COMMENT,
        // 社区互动
        PREF_KEY_MN_FRIEND_UPDATE,
        // 与天气相关的生活信息
        PREF_KEY_MN_INFORMATION,
        // 免打扰模式
        PREF_KEY_MN_NOT_DISTURB,
        // 上次推送时间
        PREF_LAST_UP_TIME,
        // 是否天气告警
        PREF_KEY_MN_WEATHER_ALERT,
        // 早间推送时间
        PREF_KEY_MN_MORNING_HOUR,
        PREF_KEY_MN_MORNING_MINTURES,
        // 晚间推送时间
        PREF_KEY_MN_NIGHT_HOUR,
        PREF_KEY_MN_NIGHT_MINTURES,
        // 推送城市
        PREF_KEY_PUSH_CITY,
        // 是否是定位城市
        IS_LOCATION_CITY,
        // push的城市id
        SETTING_PUSH_CITY_ID,
        // 是否需要同步push城市
        NEED_SYNC_PUSH_CITY,
        // 真实的push城市
        REAL_LOCATION_PUSH_CITY,
        // 是否推送直播
        PREF_KEY_MN_LIVEVIEW_PSUH,
        // 桌面天气小圆点
        PREF_KEY_MN_DESTOP_REDPOINT,
        // 天气精灵脉动
        PREF_KEY_MN_XIAOMO_REDPOINT,

    }

    @Override
    public String getPreferenceName() {
        return "setting_notification_prefer";
    }

    @Override
    public int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    public static synchronized SettingNotificationPrefer getInstance() {
        // Because the method is synchronized, the null check and the creation run as one step, so
        // concurrent first calls receive the same object.
        if (null == instance) {
            instance = new SettingNotificationPrefer();
        }
        return instance;
    }


    /**
     * 新消息提醒
     */
    public boolean isNewMessageEnabled() {
        return getBoolean(KeyConstant.PREF_KEY_MN_NEW_MESSAGE, true);
    }

    /**
     * 降雨提醒
     */
    public boolean isRainRemind() {
        return getBoolean(KeyConstant.PREF_KEY_MN_RAIN_REMIND, true);
    }


    /**
     * 天气告警
     */
    public boolean isWeatherAlert() {
        return getBoolean(KeyConstant.PREF_KEY_MN_WEATHER_ALERT, true);
    }

    public void setWeatherAlert(boolean flag) {
        putBoolean(KeyConstant.PREF_KEY_MN_WEATHER_ALERT, flag);
    }

    /**
     * 灾害预警
     */
    public boolean isDisasterRemind() {
        return getBoolean(KeyConstant.PREF_KEY_MN_DISASTER_REMIND, true);
    }
    /**
     * 精品内容
     */
    public boolean isLiveviewPush() {
        return getBoolean(KeyConstant.PREF_KEY_MN_LIVEVIEW_PSUH, true);
    }

    /**
     * 关注变化
     */
    public boolean isCommentEnabled() {
        return getBoolean(KeyConstant.PREF_KEY_MN_COMMENT, true);
    }

    /**
     * 桌面天气提醒
     */
    public boolean isDesktopRedpoint() {
        return getBoolean(KeyConstant.PREF_KEY_MN_DESTOP_REDPOINT, true);
    }

    /**
     * 天气精灵脉动减少
     */
    public boolean isXiaomoRedpoint() {
            return getBoolean(KeyConstant.PREF_KEY_MN_XIAOMO_REDPOINT, true);
    }

    /**
     * 其他弹窗，默认打开
     */
    public boolean isFriendUpdate() {
        return getBoolean(KeyConstant.PREF_KEY_MN_FRIEND_UPDATE, true);
    }

    /**
     * 与天气相关的生活信息
     */
    public boolean isInformation() {
        return getBoolean(KeyConstant.PREF_KEY_MN_INFORMATION, true);
    }

    /**
     * 勿打扰
     */
    public boolean isNotDisturb() {
        return getBoolean(KeyConstant.PREF_KEY_MN_NOT_DISTURB, true);
    }

    /**
     * tab推送时间
     */
    public int getLastUpTime() {
        // Every read and write of this value is logged, unlike the switch getters.
        int time = getInt(KeyConstant.PREF_LAST_UP_TIME, 0);
        MJLogger.logInfo("SettingNotificationPrefer","getLastUpTime:" + time);
        return time;
    }

    public void setLastUpTime(int time) {
        putInt(KeyConstant.PREF_LAST_UP_TIME, time);
        MJLogger.logInfo("SettingNotificationPrefer","setLastUpTime:" + time);
    }

    /**
     * 早间提醒时间
     */
    public int getMorningHour() {
        // Java evaluates getDefaultMorningHour() on every call, even when an hour is stored, so
        // SettingPrefer is consulted each time.
        return getInt(KeyConstant.PREF_KEY_MN_MORNING_HOUR, getDefaultMorningHour());
    }

    public void setMorningHour(int hour) {
        putInt(KeyConstant.PREF_KEY_MN_MORNING_HOUR, hour);
    }

    public int getMorningMinute() {
        return getInt(KeyConstant.PREF_KEY_MN_MORNING_MINTURES, getDefaultMorningMinute());
    }

    public void setMorningMinute(int minutes) {
        putInt(KeyConstant.PREF_KEY_MN_MORNING_MINTURES, minutes);
    }

    /**
     * 默认早间提醒时间
     */
    private int getDefaultMorningHour() {
        // 随机时间大于59的数字，后续时间+1小时
        return SettingPrefer.getInstance().getAutoUpdateRandomMinutes() > 59 ? 7 : 6;
    }

    /**
     * Together with getDefaultMorningHour this places the random minutes after 6 o'clock: e.g. 75
     * gives 7:15 and 30 gives 6:30.
     */
    private int getDefaultMorningMinute() {
        int minute = SettingPrefer.getInstance().getAutoUpdateRandomMinutes();
        return minute > 59 ? (minute - 60) : minute;
    }

    /**
     * 晚间提醒时间
     */
    public int getNightHour() {
        return getInt(KeyConstant.PREF_KEY_MN_NIGHT_HOUR, getDefaultNightHour());
    }

    public void setNightHour(int hour) {
        putInt(KeyConstant.PREF_KEY_MN_NIGHT_HOUR, hour);
    }

    public int getNightMinute() {
        return getInt(KeyConstant.PREF_KEY_MN_NIGHT_MINTURES, getDefaultNightMinute());
    }

    public void setNightMinute(int minutes) {
        putInt(KeyConstant.PREF_KEY_MN_NIGHT_MINTURES, minutes);
    }

    /**
     * 默认的晚间提醒时间
     */
    private int getDefaultNightHour() {
        // The same split twelve hours later: random minutes of 75 give 19:15, and 30 give 18:30.
        return SettingPrefer.getInstance().getAutoUpdateRandomMinutes() > 59 ? 19 : 18;
    }

    private int getDefaultNightMinute() {
        int minute = SettingPrefer.getInstance().getAutoUpdateRandomMinutes();
        return minute > 59 ? (minute - 60) : minute;
    }

    public void setFlag(KeyConstant key, boolean flag) {
        // Generic boolean writer for any KeyConstant; it serves as the setter for the switches
        // that have only getters here.
        putBoolean(key, flag);
    }


    // 推送城市的AreaInfo对象
    public void setPushCity(AreaInfo areaInfo) {
        if (null == areaInfo) {
            return;
        }
        // The city id is stored as given, even -1 or 0, and the location flag is written every
        // time, so a non-location city clears an earlier true.
        putInt(KeyConstant.SETTING_PUSH_CITY_ID, areaInfo.cityId);
        if (areaInfo.isLocation) {
            setLocationCity(true);
        } else {
            setLocationCity(false);
        }
    }


    // 推送城市的getareainfo对象
    public AreaInfo getPushCity() {
        // Never returns null: with nothing stored it yields cityId -1 and isLocation false, with
        // the other AreaInfo fields at their defaults.
        AreaInfo areaInfo = new AreaInfo();
        areaInfo.cityId = getInt(KeyConstant.SETTING_PUSH_CITY_ID, -1);
        areaInfo.isLocation = readLocationCityFlag();
        return areaInfo;
    }

    private void setLocationCity(boolean flag) {
        putBoolean(KeyConstant.IS_LOCATION_CITY, flag);
    }

    private boolean readLocationCityFlag() {
        // Reads the same key with the same default as isLocationCity.
        return getBoolean(KeyConstant.IS_LOCATION_CITY, false);
    }

    public boolean isLocationCity() {
        return getBoolean(KeyConstant.IS_LOCATION_CITY, false);
    }


    /**
     * 是否需要同步push城市
     */
    public boolean isNeedSyncPushCity() {
        boolean isNeedSyncCity = getBoolean(KeyConstant.NEED_SYNC_PUSH_CITY, false);
        MJLogger.logInfo("SettingNotificationPrefer","isNeedSyncCity:" + isNeedSyncCity);
        return isNeedSyncCity;
    }

    public void setNeedSyncPushCity(boolean flag) {
        putBoolean(KeyConstant.NEED_SYNC_PUSH_CITY, flag);
        MJLogger.logInfo("SettingNotificationPrefer","setSyncCityFlag:" + flag);
    }

    /**
     * 获取真实push城市id
     */
    public int getRealPushCityId() {
        // Returns -1 when no real push city id has been stored; each read is logged.
        int pushCityID = getInt(KeyConstant.REAL_LOCATION_PUSH_CITY, -1);
        MJLogger.logInfo("SettingNotificationPrefer","getRealPushCityID:" + pushCityID);
        return pushCityID;
    }

    /**
     * 设置真实push城市id
     */
    public void setRealPushCityId(int cityId) {
        putInt(KeyConstant.REAL_LOCATION_PUSH_CITY, cityId);
        MJLogger.logInfo("SettingNotificationPrefer","setRealPushCityID:" + cityId);
    }

}
