/*
 * Stores app-wide account, session, area, language, unit and flag values through the
 * BaseProcessSafePreference get and put helpers, keyed by the public KeyConstant enum and the
 * private PrivateKey enum. Most methods are a one-line getter or setter, and the getter's second
 * argument is the value returned when nothing has been stored. A few add logic. Session setters
 * store the text "null" as empty, and the language getters resolve sentinel defaults through
 * SettingCenter. The unit getters use language-based units unless KEY_UNIT is false, and the
 * current-area methods save or rebuild an AreaInfo across eight PrivateKey entries.
 */
package com.dradenix.preferences;

import android.content.Context;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.preferences.units.UNIT_PRESSURE;
import com.dradenix.preferences.units.UNIT_SPEED;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.core.BaseProcessSafePreference;
import com.dradenix.tool.preferences.core.IPreferKey;

/**
 * 不经常改变的变量，放入ProcessPreference
 */
public final class ProcessPrefer extends BaseProcessSafePreference {

    /**
     * 存储偏好
     */
    public enum KeyConstant implements IPreferKey {
        /**
         * Each constant satisfies IPreferKey through the enum's built-in name(), so the spelling
         * here, not the declaration order, is what the key exposes; PrivateKey declares a
         * CURRENT_AREA_INDEX with the same name().
         */
        IMEI,
        UID,
        SNS_SESSION,
        CHANNEL,
        VERSION,
        Build,
        CURRENT_AREA_INDEX,
        SKIN_ID,
        HOUR24,
        WIND_UNIT,
        AW_BACK,
        KEY_SETTING_CURRENT_LANGUAGE,
        KEY_SETTING_VOICE_LANGUAGE,
        KEY_UNIT_TEMPERATURE,
        KEY_UNIT_PRESSURE,
        KEY_UNIT_SPEED,
        KEY_UNIT,
        PUSH_SWITCH,

        // 用户中心相关
        SESSION_ID,
        SNS_ID,
        ACCESS_TOKEN,
        IS_VIP,
        // userID
        USER_ID,
        UAID,
        // 注册时间
        UAID_REG_TIME,
        CLIENT_ID,
        // 绑定的手机号
        MOBILE,
        NEED_DELETE,
        // 数据更新成功状态
        SHORT_DATA_UPDATE_STATUS,
        // V5城市是否有过操作
        V5_CITY_OPERATED,
        // 开始更新天气时间段
        KEY_START_UPDATE_TIME,
        // 结束更新天气时间段
        KEY_END_UPDATE_TIME,
        // 天气更新时间间隔
        KEY_UPDATE_INTERVAL,
        // 数据更新失败
        WEATHER_UPDATE_FAIL_TIME,
        // 用户是否滑动
        USER_HAS_SCROLL,
        // 注册成功的时间
        REG_TIME,
        // push锁
        GET_PUSH_LOCK,
        // 是否显示vip边框
        VIP_FRAME_STATS,
        // 显示的vip边框图片地址
        VIP_FRAME_URL,
        LORVATEC_STATUS,
        // 服务端同步时间
        SERVER_TIMESTAMP,
        COLLECTION_PIC_NEW,
        COLLECTION_FIRST_SUCCESS,
        MAKE_POSTCARD_FIRST_SHOW,
        INTEREST_AREA_SHOW,
        RED_POINT_LAST_CLICK_TIME,
        // 记录tabweather个人中心的当次feedcode
        TABWEATHER_BOTTOM_FEED,
        // 记录上一个插入的地区id
        LAST_INSERTED_AREA_ID,
        // 记录tabweather个人中心的当次时间戳
        TABWEATHER_TOP_FEED,
        // 弹出存储权限的次数
        STORAGE_PERMISSION_DIALOG_SHOW_NUMBER,
        // 弹出存储权限的时间戳
        STORAGE_PERMISSION_DIALOG_TIME_STAMP,
        // 广告日志是否使用https
        ADLOG_HTTPS,
        AUTOUPDATE_USE_NOTIFY,

        UPLOAD_LARGE_XLOG,

        // 拒绝IMEI HTTP请求
        DISABLE_HTTP_IMEI,
        FEEDBACK_BUBBLE_TIME,
        LAST_CORRECT_DAY,
        LAST_EXTERNAL_CITY_ID,
        ME_INFO_FLAG,
        REAL_NAME,
        UDID,
        UDID_REG_TIME,
        UPDATE_FLAG,
        UPDATE_TIME,
        VIP_AD_MASK_OPEN,
        VIP_AD_MASK_TEXT,
        AREA_MIGRATED,
        MEMBER_CHANGED,
        SHOW_PUSH_SETTING,
        TEST_MODE,
        TEST_CARD_ENABLED,
        WEATHER_SCROLL_POSITION,
    }

    /**
     * 内部私有偏好，不可建立存取变量，只能在get和set函数里写死存取的key
     *
     */
    private enum PrivateKey implements IPreferKey {
        /**
         * Private, so only the current-area methods below touch these keys; setCurrentArea writes
         * every entry except CURRENT_AREA_ID, which restoreCurrentArea reads.
         */
        CURRENT_AREA_IS_LOCATION,
        CURRENT_AREA_CITY_ID,
        CURRENT_AREA_ID_INTERNAL_ID,
        CURRENT_AREA_NAME,
        CURRENT_AREA_STREET,
        CURRENT_AREA_TIME,
        CURRENT_AREA_IS_FOOTSTEP,
        CURRENT_AREA_INDEX,
        CURRENT_AREA_ID
    }

    @Override
    public String getPreferenceName() {
        // The store name is the string form of PreferenceNameEnum.DEFAULT_PROCESS_SAFE; changing
        // it points this class at a different store and leaves existing values behind.
        return PreferenceNameEnum.DEFAULT_PROCESS_SAFE.toString();
    }

    @Override
    public int getPreferenceMode() {
        // MODE_PRIVATE keeps the underlying Android preferences readable only by this app.
        return Context.MODE_PRIVATE;
    }

    public ProcessPrefer() {
        // Takes the application context from AppDelegate, so it can be built without a
        // caller-supplied Context; it passes the same true flag as the Context constructor.
        super(AppDelegate.getAppContext(), true);
    }

    public ProcessPrefer(Context context) {
        super(context, true);
    }

    public boolean isAdlogHttps() {
        // Defaults to true, so HTTPS is reported until false has been stored.
        return getBoolean(KeyConstant.ADLOG_HTTPS, true);
    }

    public void setAdlogHttps(boolean adlogHttps) {
        putBoolean(KeyConstant.ADLOG_HTTPS, adlogHttps);
    }

    public void setUaid(String uaid) {
        putString(KeyConstant.UAID, uaid);
    }

    /**
     * 请统一从此处获取uid
     */
    public String getUaid() {
        // Returns the string "0" rather than empty when no UAID is stored, so callers detect an
        // unset value by comparing with "0".
        return getString(KeyConstant.UAID, "0");
    }


    public void setUaidRegTime(long uaidRegTime) {
        putLong(KeyConstant.UAID_REG_TIME, uaidRegTime);
    }

    public void setUserId(String userId) {
        putString(KeyConstant.USER_ID, userId);
    }

    public String getUserId() {
        // Same "0" default as getUaid when no user id has been stored.
        return getString(KeyConstant.USER_ID, "0");
    }

    /**
     * set the current process user has scroll
     */
    public void setUserHasScroll(int userHasScroll) {

        putInt(KeyConstant.USER_HAS_SCROLL, userHasScroll);

    }

    /**
     * get the current process user has scroll
     */
    public int getUserHasScroll() {
        // Defaults to 1, not 0, when nothing has been stored.
        return getInt(KeyConstant.USER_HAS_SCROLL, 1);
    }

    /**
     * 清除sessionId、snsId和accessToken
     */
    public void clearSession() {
        // Removes the two keys isLogin checks plus ACCESS_TOKEN, so isLogin returns false
        // afterwards; SNS_SESSION and the other account keys are left in place.
        remove(KeyConstant.SNS_ID);
        remove(KeyConstant.SESSION_ID);
        remove(KeyConstant.ACCESS_TOKEN);
        MJLogger.logInfo("ProcessPrefer", "clear session and snsid success in Process Prefer");
    }

    public void setAccessToken(String token) {
        // The four-character text "null" is stored as empty, so getAccessToken later returns ""
        // instead of that text.
        if ("null".equals(token)) {
            token = "";
        }
        putString(KeyConstant.ACCESS_TOKEN, token);
    }

    @Deprecated
    public String getAccessToken() {
        String token = getString(KeyConstant.ACCESS_TOKEN, "");
        // Any value Utils.isEmptyOrNull flags comes back as the empty string.
        if (Utils.isEmptyOrNull(token)) {
            return "";
        }
        return token;
    }

    public String getClientId() {
        return getString(KeyConstant.CLIENT_ID, "");
    }

    public void setClientId(String clientId) {
        putString(KeyConstant.CLIENT_ID, clientId);
    }

    public String getMobile() {
        return getString(KeyConstant.MOBILE, "");
    }

    public void setMobile(String mobile) {
        putString(KeyConstant.MOBILE, mobile);
    }

    public float getUpdateInterval() {
        // Defaults to 1.0f when no interval has been stored.
        return getFloat(KeyConstant.KEY_UPDATE_INTERVAL, 1);
    }

    public void setUpdateInterval(float interval) {
        putFloat(KeyConstant.KEY_UPDATE_INTERVAL, interval);
    }

    public int getWeatherUpdateFailTime() {
        // Defaults to 0 until a failure time has been stored.
        return getInt(KeyConstant.WEATHER_UPDATE_FAIL_TIME, 0);
    }

    public void setWeatherUpdateFailTime(int failTime) {
        putInt(KeyConstant.WEATHER_UPDATE_FAIL_TIME, failTime);
    }


    public void setTabweatherBottomFeed(int value) {
        putInt(KeyConstant.TABWEATHER_BOTTOM_FEED, value);
    }

    public int getTabweatherBottomFeed() {
        return getInt(KeyConstant.TABWEATHER_BOTTOM_FEED, 0);
    }

    public void setTabweatherTopFeed(long value) {
        putLong(KeyConstant.TABWEATHER_TOP_FEED, value);
    }

    public long getTabweatherTopFeed() {
        return getLong(KeyConstant.TABWEATHER_TOP_FEED, 0L);
    }

    public void setSessionId(String sessionId) {
        // Same "null"-text normalisation as setAccessToken; isLogin depends on it to report a
        // logged-out state.
        if ("null".equals(sessionId)) {
            sessionId = "";
        }
        putString(KeyConstant.SESSION_ID, sessionId);
    }

    @Deprecated
    public String getSessionId() {
        String sessionId = getString(KeyConstant.SESSION_ID, "");
        if (Utils.isEmptyOrNull(sessionId)) {
            return "";
        }
        return sessionId;
    }

    /**
     * snsid 设置
     *
     * @param snsId
     */
    public void setSnsId(String snsId) {
        // Same "null"-text normalisation, so an SNS id of "null" makes isLogin return false.
        if ("null".equals(snsId)) {
            snsId = "";
        }
        putString(KeyConstant.SNS_ID, snsId);
    }

    /**
     * snsid 获取
     */
    @Deprecated
    public String getSnsId() {
        String snsId = getString(KeyConstant.SNS_ID, "");
        if (Utils.isEmptyOrNull(snsId)) {
            return "";
        }
        return snsId;
    }


    /**
     * 判断用户是否登录
     * true ： 登录
     * false： 未登录
     */
    @Deprecated
    public boolean isLogin() {
        // Logged in means both the session id and the SNS id are non-empty after the getters'
        // normalisation; e.g. SESSION_ID "abc" with SNS_ID unset returns false at the SNS check.
        String sessionId = getSessionId();
        if (Utils.isEmptyOrNull(sessionId)) {
            return false;
        }
        if ("".equals(sessionId)) {
            return false;
        }
        String snsId = getSnsId();
        if (Utils.isEmptyOrNull(snsId)) {
            return false;
        }
        if ("".equals(snsId)) {
            return false;
        }
        MJLogger.logInfo("ProcessPrefer", "isLogin sessionId present");
        return true;
    }

    public boolean isVip() {
        return getBoolean(KeyConstant.IS_VIP, false);
    }

    public void setVip(boolean isVip) {
        putBoolean(KeyConstant.IS_VIP, isVip);
    }

    /**
     * 标记V5城市已有过操作
     */
    public void markV5CityOperated() {
        // Only ever writes true; no method in this class sets the flag back to false.
        putBoolean(KeyConstant.V5_CITY_OPERATED, true);
    }

    public void setVipFrameStats(boolean isVipFrameStats) {
        putBoolean(KeyConstant.VIP_FRAME_STATS, isVipFrameStats);
    }

    public boolean isVipFrameStats() {
        return getBoolean(KeyConstant.VIP_FRAME_STATS, false);
    }

    public void setVipFrameUrl(String url) {
        putString(KeyConstant.VIP_FRAME_URL, url);
    }

    public String getVipFrameUrl() {
        return getString(KeyConstant.VIP_FRAME_URL, "");
    }

    /**
     * 更新服务器时间戳
     *
     * @param timestamp
     */
    public void setServerTimestamp(long timestamp) {
        putLong(KeyConstant.SERVER_TIMESTAMP, timestamp);
    }

    /**
     * 获取服务器时间戳
     */
    public long getServerTimestamp() {
        // Defaults to the device's current time when no server time is stored, so the result is
        // not 0 before the first sync unless 0 was stored.
        return getLong(KeyConstant.SERVER_TIMESTAMP, System.currentTimeMillis());
    }

    public void setRegTime(long time) {
        putLong(KeyConstant.REG_TIME, time);
    }

    public long getRegTime() {
        return getLong(KeyConstant.REG_TIME, 0);
    }

    public boolean isLorvatecStatus() {
        return getBoolean(KeyConstant.LORVATEC_STATUS, false);
    }

    public void setLorvatecStatus(boolean isLorvatecStatus) {
        putBoolean(KeyConstant.LORVATEC_STATUS, isLorvatecStatus);
    }

    public void setGetPushLock(boolean isGetLock) {
        putBoolean(KeyConstant.GET_PUSH_LOCK, isGetLock);
    }

    public boolean isGetPushLock() {
        // Returns true until false has been stored.
        return getBoolean(KeyConstant.GET_PUSH_LOCK, true);
    }

    /**
     * 更新天气状态，是否更新成功
     */
    public boolean isShortDataUpdateStatus() {
        // Reports success until setShortDataUpdateStatus(false) records a failure.
        return getBoolean(KeyConstant.SHORT_DATA_UPDATE_STATUS, true);
    }

    /**
     * 更新天气状态，是否更新成功
     */
    public void setShortDataUpdateStatus(boolean isSuccess) {
        putBoolean(KeyConstant.SHORT_DATA_UPDATE_STATUS, isSuccess);
    }

    /**
     * V5城市是否有过操作
     */
    public boolean isV5CityOperated() {
        return getBoolean(KeyConstant.V5_CITY_OPERATED, false);
    }

    /**
     * 恢复当前城市
     */
    public void restoreCurrentArea() {
        // -1 means no id is stored, and nothing is changed in that case.
        int curCityId = getInt(PrivateKey.CURRENT_AREA_ID, -1);
        if (-1 != curCityId) {
            AreaInfo mAreaInfo = new AreaInfo();
            // -99 marks a location area; cityId then keeps whatever a fresh AreaInfo holds, and
            // setCurrentArea still accepts it because isLocation is true.
            mAreaInfo.isLocation = curCityId == -99;
            if (!mAreaInfo.isLocation) {
                mAreaInfo.cityId = curCityId;
            }
            // Overwrites every stored current-area field with this fresh object's values, so name,
            // street and the rest become AreaInfo defaults; a stored id of 0 or below other than
            // -99 fails setCurrentArea's check and writes nothing.
            setCurrentArea(mAreaInfo);
        }
    }

    public AreaInfo getCurrentArea() {
        AreaInfo mAreaInfo = new AreaInfo();
        // Rebuilds the AreaInfo from the eight fields setCurrentArea writes, with defaults chosen
        // so that an empty store fails the check below.
        mAreaInfo.id = getInt(PrivateKey.CURRENT_AREA_ID_INTERNAL_ID, 0);
        mAreaInfo.cityId = getInt(PrivateKey.CURRENT_AREA_CITY_ID, -1);
        mAreaInfo.cityName = getString(PrivateKey.CURRENT_AREA_NAME, "");
        mAreaInfo.isLocation = getBoolean(PrivateKey.CURRENT_AREA_IS_LOCATION, false);
        mAreaInfo.isFootStep = getBoolean(PrivateKey.CURRENT_AREA_IS_FOOTSTEP, false);
        mAreaInfo.streetName = getString(PrivateKey.CURRENT_AREA_STREET, "");
        mAreaInfo.timestamp = getString(PrivateKey.CURRENT_AREA_TIME, "");
        mAreaInfo.city_index = getInt(PrivateKey.CURRENT_AREA_INDEX, 0);
        // Example: with nothing stored, cityId is -1 and isLocation is false, so null is returned;
        // a location area is returned even when its cityId is -1.
        if (mAreaInfo.cityId <= 0 && !mAreaInfo.isLocation) {
            return null;
        }
        return mAreaInfo;
    }

    /**
     * 设置当前城市
     * mAreaInfo.cityId > 0 或定位城市时才保存
     *
     * @param mAreaInfo :
     */
    public void setCurrentArea(AreaInfo mAreaInfo) {
        // A null area is ignored and the stored area stays unchanged.
        if (null == mAreaInfo) {
            return;
        }
        // Mirrors getCurrentArea's read rule, so an area accepted here also passes on read; e.g.
        // cityId 0 with isLocation false writes nothing and keeps the previous area.
        if (mAreaInfo.cityId > 0 || mAreaInfo.isLocation) {
            putInt(PrivateKey.CURRENT_AREA_ID_INTERNAL_ID, mAreaInfo.id);
            putInt(PrivateKey.CURRENT_AREA_CITY_ID, mAreaInfo.cityId);
            putString(PrivateKey.CURRENT_AREA_NAME, mAreaInfo.cityName);
            putBoolean(PrivateKey.CURRENT_AREA_IS_LOCATION, mAreaInfo.isLocation);
            putBoolean(PrivateKey.CURRENT_AREA_IS_FOOTSTEP, mAreaInfo.isFootStep);
            putString(PrivateKey.CURRENT_AREA_STREET, mAreaInfo.streetName);
            putString(PrivateKey.CURRENT_AREA_TIME, mAreaInfo.timestamp);
            putInt(PrivateKey.CURRENT_AREA_INDEX, mAreaInfo.city_index);
        }
    }

    public void setLastInsertedAreaId(int cityId) {
        putInt(KeyConstant.LAST_INSERTED_AREA_ID, cityId);
    }

    public int getLastInsertedAreaId() {
        // Defaults to -1 when no area id has been recorded.
        return getInt(KeyConstant.LAST_INSERTED_AREA_ID, -1);
    }

    /**
     * 当前语言
     */
    public String getCurrentLanguage() {
        // The "DEFAULT" sentinel stands for no stored language; the language is then detected from
        // the locale via SettingCenter and returned as its constant name, so a stored "DEFAULT"
        // behaves the same as none.
        String currentLanguage = getCurrentLanguage("DEFAULT");
        if (currentLanguage.equals("DEFAULT")) {
            return SettingCenter.getInstance().detectLanguageByLocale().name();
        } else {
            return currentLanguage;
        }
    }

    public String getCurrentLanguage(String defaultValue) {
        // Returns defaultValue only when the key is absent; no locale detection happens in this
        // overload.
        return getString(KeyConstant.KEY_SETTING_CURRENT_LANGUAGE, defaultValue);
    }

    public void setCurrentLanguage(String language) {
        putString(KeyConstant.KEY_SETTING_CURRENT_LANGUAGE, language);

    }

    /**
     * 语音播报语言
     */
    public String getVoiceLanguage() {
        // Falls back to getCurrentLanguage, so with no voice language stored the result is the
        // current language, itself locale-detected when that is unset too.
        String voiceLanguage = getVoiceLanguage("DEFAULT_VOICE");
        if (voiceLanguage.equals("DEFAULT_VOICE")) {
            return getCurrentLanguage();
        } else {
            return voiceLanguage;
        }
    }

    public String getVoiceLanguage(String defaultValue) {
        return getString(KeyConstant.KEY_SETTING_VOICE_LANGUAGE, defaultValue);
    }

    public void setSettingVoiceLanguage(String language) {
        putString(KeyConstant.KEY_SETTING_VOICE_LANGUAGE, language);
    }

    /**
     * 单位设置
     *
     * @return true:按当前语言使用默认单位 false: 使用保存的单位
     */
    public Boolean isMetricUnit() {
        // Defaults to true, so language-based units apply until setUnit(false); the per-unit
        // strings are read only when this returns false.
        return getBoolean(KeyConstant.KEY_UNIT, true);
    }

    public void setUnit(boolean isMetric) {
        putBoolean(KeyConstant.KEY_UNIT, isMetric);
    }

    public UNIT_TEMP getUnitTemperature() {
        if (isMetricUnit()) {
            return UNIT_TEMP.getUnitTempByCurrentLanguage();
        } else {
            // UNIT_TEMP.valueOf throws IllegalArgumentException unless the stored text exactly
            // matches a constant name; with nothing stored it uses "CENTIGRADE".
            return UNIT_TEMP.valueOf(getString(KeyConstant.KEY_UNIT_TEMPERATURE,
                    "CENTIGRADE"));
        }
    }

    public UNIT_TEMP getUnitTemperature(String defaultCode) {
        if (isMetricUnit()) {
            return UNIT_TEMP.getUnitTempByCurrentLanguage();
        } else {
            // defaultCode is used only when no temperature has been stored, and it also passes
            // through valueOf, so it must be a UNIT_TEMP constant name.
            return UNIT_TEMP.valueOf(getString(KeyConstant.KEY_UNIT_TEMPERATURE, defaultCode));
        }
    }

    public void setUnitTemperature(String temperature) {
        // The text is read back through valueOf, so it must match a UNIT_TEMP constant name
        // exactly, case included.
        putString(KeyConstant.KEY_UNIT_TEMPERATURE, temperature);
    }

    public UNIT_PRESSURE getUnitPressure(String defaultCode) {
        if (isMetricUnit()) {
            return UNIT_PRESSURE.getUnitPressureByCurrentLanguage();
        } else {
            // Reached only when isMetricUnit() is false; both defaultCode and any stored text must
            // name a UNIT_PRESSURE constant.
            return UNIT_PRESSURE.valueOf(getString(KeyConstant.KEY_UNIT_PRESSURE, defaultCode));
        }
    }

    public void setUnitPressure(String pressure) {
        putString(KeyConstant.KEY_UNIT_PRESSURE, pressure);
    }

    public UNIT_SPEED getUnitSpeed() {
        if (isMetricUnit()) {
            return UNIT_SPEED.getUnitSpeedByCurrentLanguage();
        } else {
            // An unset speed falls back to BEAUFORT_SCALE, just as an unset temperature falls back
            // to CENTIGRADE.
            return UNIT_SPEED.valueOf(getString(KeyConstant.KEY_UNIT_SPEED,
                    "BEAUFORT_SCALE"));
        }
    }

    public UNIT_SPEED getUnitSpeed(String defaultValue) {
        if (isMetricUnit()) {
            return UNIT_SPEED.getUnitSpeedByCurrentLanguage();
        } else {
            return UNIT_SPEED.valueOf(getString(KeyConstant.KEY_UNIT_SPEED, defaultValue));
        }
    }

    public void setUnitSpeed(String speed) {
        // Must be a UNIT_SPEED constant name, because the getters parse it with valueOf.
        putString(KeyConstant.KEY_UNIT_SPEED, speed);
    }

    public int getStorageDialogShowNumber() {
        return getInt(KeyConstant.STORAGE_PERMISSION_DIALOG_SHOW_NUMBER, 0);
    }

    public void setStorageDialogShowNumber(int number) {
        putInt(KeyConstant.STORAGE_PERMISSION_DIALOG_SHOW_NUMBER, number);
    }

    public long getStorageDialogTimeStamp() {
        return getLong(KeyConstant.STORAGE_PERMISSION_DIALOG_TIME_STAMP, 0);
    }

    public void setStorageDialogTimeStamp(long timeStamp) {
        putLong(KeyConstant.STORAGE_PERMISSION_DIALOG_TIME_STAMP, timeStamp);
    }

    /**
     * @param disableHttpImei 拒绝http请求
     */
    public void setDisableHttpImei(boolean disableHttpImei) {
        putBoolean(KeyConstant.DISABLE_HTTP_IMEI, disableHttpImei);
    }

    /**
     * @return 是否允许http请求
     */
    public boolean isHttpImeiEnabled() {
        // Inverts the stored flag, and DISABLE_HTTP_IMEI defaults to true when missing, so this
        // returns false until setDisableHttpImei(false) is stored.
        return !getBoolean(KeyConstant.DISABLE_HTTP_IMEI, true);
    }

    public long getFeedbackBubbleTime() {
        return getLong(KeyConstant.FEEDBACK_BUBBLE_TIME, 0L);
    }

    public void setFeedbackBubbleTime(long time) {
        putLong(KeyConstant.FEEDBACK_BUBBLE_TIME, time);
    }

    public int getLastCorrectDay() {
        return getInt(KeyConstant.LAST_CORRECT_DAY, 0);
    }

    public void setLastCorrectDay(int dayOfYear) {
        // Stores the day-of-year number as given; getLastCorrectDay returns 0 before the first
        // call.
        putInt(KeyConstant.LAST_CORRECT_DAY, dayOfYear);
    }

    /**
     * -1 while no external city has been added.
     */
    public int getLastExternalCityId() {
        return getInt(KeyConstant.LAST_EXTERNAL_CITY_ID, -1);
    }

    public void setLastExternalCityId(int cityId) {
        putInt(KeyConstant.LAST_EXTERNAL_CITY_ID, cityId);
    }

    public boolean getMeInfoFlag() {
        return getBoolean(KeyConstant.ME_INFO_FLAG, false);
    }

    public String getRealName() {
        return getString(KeyConstant.REAL_NAME, "");
    }

    public String getUdid() {
        return getString(KeyConstant.UDID, "");
    }

    public void setUdid(String udid) {
        putString(KeyConstant.UDID, udid);
    }

    public void setUdidRegTime(long regTime) {
        putLong(KeyConstant.UDID_REG_TIME, regTime);
    }

    public void setUpdateFlag(String flag) {
        putString(KeyConstant.UPDATE_FLAG, flag);
    }

    /**
     * Seconds; 0 until the first update is recorded.
     */
    public long getUpdateTime() {
        return getLong(KeyConstant.UPDATE_TIME, 0L);
    }

    public void setUpdateTime(long seconds) {
        putLong(KeyConstant.UPDATE_TIME, seconds);
    }

    public boolean isVipAdMaskOpen() {
        return getBoolean(KeyConstant.VIP_AD_MASK_OPEN, false);
    }

    public String getVipAdMaskText() {
        return getString(KeyConstant.VIP_AD_MASK_TEXT, "");
    }

    public boolean isAreaMigrated() {
        return getBoolean(KeyConstant.AREA_MIGRATED, false);
    }

    public void setAreaMigrated() {
        // Only writes true; no method in this class clears the flag.
        putBoolean(KeyConstant.AREA_MIGRATED, true);
    }

    public void setMemberChanged(boolean changed) {
        putBoolean(KeyConstant.MEMBER_CHANGED, changed);
    }

    /**
     * Whether a membership payment has gone through (setMemberChanged after a paid order).
     */
    public boolean isPayFlag() {
        return getBoolean(KeyConstant.MEMBER_CHANGED, false);
    }

    public boolean isShowPushSetting() {
        // Defaults to true, so the push setting is shown until false has been stored.
        return getBoolean(KeyConstant.SHOW_PUSH_SETTING, true);
    }

    public boolean isTestMode() {
        return getBoolean(KeyConstant.TEST_MODE, false);
    }

    public boolean isTestCardEnabled() {
        return getBoolean(KeyConstant.TEST_CARD_ENABLED, false);
    }

    public void setWeatherScrollPosition(int position) {
        putInt(KeyConstant.WEATHER_SCROLL_POSITION, position);
    }
}
