/*
 * Keeps the ad module's persistent state in the preference store named by
 * PreferenceNameEnum.MOJI_AD, through the typed get and set helpers of BasePreferences. Most
 * members are get/set pairs over one KeyConstant key and return a fixed default when nothing is
 * stored. Some values are kept per id by appending the id to the key name, lists of longs are
 * stored as one comma-joined string, and maps are stored as JSON text built with Gson. The daily
 * blocking counters are paired with a save timestamp, so a read on a later day ignores them.
 */
package com.dradenix.mjad.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradenix.mjad.base.data.AdBlockingFrequencyInfo;
import com.dradenix.mjad.gdt.data.AdAppConversionEventData;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MojiAdPreference extends BasePreferences {

    /**
     * The per-id methods build their keys from name(), so renaming one of those constants leaves
     * values saved under the old name unread.
     */
    private enum KeyConstant implements IPreferKey {
        SPLASH_AD_TODAY_SHOW_IDS,
        SPLASH_AD_SHOWED_IDS,
        SPLASH_AD_SHOW_COUNT,
        SPLASH_AD_REQUEST_TIME,
        SPLASH_AD_DOWANLOAD_IDS,
        SPLASH_AD_NEED_STAT_COUNT,
        MOJI_AD_CLOSE_TIME,
        SPLASH_AD_LAST_SHOW_ID,
        WEATHER_BG_AD_BLUR_URL,
        AVATAR_CARD_AD_SHOW_TIME,
        AVATAR_CARD_AD_FIRST_SHOW_TIME,
        BG_DYNAMIC_AD_LOCAL_TIME,
        CLEAR_VIDEO_TIME,
        SPLASH_CLEAR_TIME, // 开屏广告清除时间
        CLEAR_BG_AD_LOCAL_TIME, // 背景广告清除时间
        APP_FIRST_RUN_TIME, // APP第一次运行时间
        COMBINED_AVATAR_COUNT, // 合成动态头像次数
        SHOW_AD_INDEX, // 广告位索引
        AVATAR_CLOSED, // 1 when the user turned the avatar off
        AD_PREFERENCE_ENABLED, // the user lets ads follow their preferences
        IS_FIRST_START, // 用户是否第一次启动
        SUIT_CLOTHES_IDS,// 已经试穿过的服饰id
        SUIT_CLOTHES_ID_WITH_CITY,// 临时试穿服饰id和所对应的城市map
        LAST_SUIT_CLOTH_SUCCESS_TIME,//上次试穿服饰成功时间
        VIP_LAST_TOUCH_TIME,//上次vip触达的时间
        SETTINT_USER_OPERATE_BG,//设置页面用户手动更换背景图
        CLEAR_DYNAMIC_MONA_TIME,//动态Mona清除时间
        ME_BLOCKING_TOTAL_FREQUENCY,
        ME_BLOCKING_BRAND_FREQUENCY,
        ME_BLOCKING_API_FREQUENCY,
        ME_BLOCKING_SDK_FREQUENCY,
        ME_BLOCKING_FREQUENCY_SAVETIME, // 我的页度广告屏蔽频率保存时间
        CLEAR_WEATHER_EGG_TIME,
        AD_APP_CONVERSION_EVENT_DATAS,
        IF_SHOW_SPLASH_FROM_NOTIFICATION, // 判断是否是广告点击通知进而打开APP
    }

    /**
     * Takes the application context from AppDelegate, for callers with no Context at hand.
     */
    public MojiAdPreference() {
        super(AppDelegate.getAppContext());
    }

    public MojiAdPreference(Context context) {
        super(context);
    }


    @Override
    public int getPreferenceMode() {
        return 0;
    }

    @Override
    public String getPreferenceName() {
        return PreferenceNameEnum.MOJI_AD.toString();
    }

    /**
     * With no save time stored the default is now, which counts as today, so the counters read
     * back as stored or 0. When the save time falls on an earlier day none of the four counters
     * are copied and the object is returned as constructed; the old values stay in storage until
     * the next save.
     */
    public AdBlockingFrequencyInfo getBlockingFrequencyInfo() {
        AdBlockingFrequencyInfo adBlockingFrequencyInfo = new AdBlockingFrequencyInfo();
        long saveTime = getLong(KeyConstant.ME_BLOCKING_FREQUENCY_SAVETIME, System.currentTimeMillis());
        if (DateFormatTool.isToday(new Date(saveTime))) {
            adBlockingFrequencyInfo.setTotalFrequency(getInt(KeyConstant.ME_BLOCKING_TOTAL_FREQUENCY, 0));
            adBlockingFrequencyInfo.setBrandFrequency(getInt(KeyConstant.ME_BLOCKING_BRAND_FREQUENCY, 0));
            adBlockingFrequencyInfo.setApiFrequency(getInt(KeyConstant.ME_BLOCKING_API_FREQUENCY, 0));
            adBlockingFrequencyInfo.setSdkFrequency(getInt(KeyConstant.ME_BLOCKING_SDK_FREQUENCY, 0));
        }
        return adBlockingFrequencyInfo;
    }

    /**
     * A null info writes nothing; otherwise all four counters are written and the save time
     * becomes the current time in milliseconds, which getBlockingFrequencyInfo checks against
     * today.
     */
    public void saveBlockingFrequencyInfo(AdBlockingFrequencyInfo info) {
        if (info == null) {
            return;
        }
        setInt(KeyConstant.ME_BLOCKING_TOTAL_FREQUENCY, info.getTotalFrequency());
        setInt(KeyConstant.ME_BLOCKING_BRAND_FREQUENCY, info.getBrandFrequency());
        setInt(KeyConstant.ME_BLOCKING_API_FREQUENCY, info.getApiFrequency());
        setInt(KeyConstant.ME_BLOCKING_SDK_FREQUENCY, info.getSdkFrequency());
        setLong(KeyConstant.ME_BLOCKING_FREQUENCY_SAVETIME, System.currentTimeMillis());
    }

    /**
     * Builds a new list on each call, empty when nothing is stored; changes to it persist only
     * through setSplashAdShowedIds.
     */
    public List<Long> getSplashAdShowedIds() {
        return getLongList(KeyConstant.SPLASH_AD_SHOWED_IDS, "");
    }

    public void setSplashAdShowedIds(List<Long> ids) {
        putLongList(KeyConstant.SPLASH_AD_SHOWED_IDS, ids);
    }

    public long getSplashAdLastShowId() {
        return getLong(KeyConstant.SPLASH_AD_LAST_SHOW_ID, 0);
    }

    public void setSplashAdLastShowId(long id) {
        setLong(KeyConstant.SPLASH_AD_LAST_SHOW_ID, id);
    }

    public long getSplashClearTime() {
        return getLong(KeyConstant.SPLASH_CLEAR_TIME, 0);
    }

    public void setSplashClearTime(long time) {
        setLong(KeyConstant.SPLASH_CLEAR_TIME, time);
    }

    public long getSplashAdRequestTime() {
        return getLong(KeyConstant.SPLASH_AD_REQUEST_TIME, 0);
    }

    public void setSplashAdRequestTime(long time) {
        setLong(KeyConstant.SPLASH_AD_REQUEST_TIME, time);
    }

    public int getSplashAdShowCount() {
        return getInt(KeyConstant.SPLASH_AD_SHOW_COUNT, 0);
    }

    public void setSplashAdShowCount(int count) {
        setInt(KeyConstant.SPLASH_AD_SHOW_COUNT, count);
    }

    /**
     * Removes the key outright instead of storing an empty string.
     */
    public void clearSplashAdDownloadIds() {
        remove(KeyConstant.SPLASH_AD_DOWANLOAD_IDS);
    }

    public List<Long> getSplashAdTodayShowIds() {
        return getLongList(KeyConstant.SPLASH_AD_TODAY_SHOW_IDS, "");
    }

    public void setSplashAdTodayShowIds(List<Long> ids) {
        putLongList(KeyConstant.SPLASH_AD_TODAY_SHOW_IDS, ids);
    }


    public void setWeatherBgAdBlurUrl(String blurUrl) {
        setString(KeyConstant.WEATHER_BG_AD_BLUR_URL, blurUrl);
    }

    /**
     * Defaults to true until a false is stored.
     */
    public boolean isSplashAdNeedStatCount() {
        return getBoolean(KeyConstant.SPLASH_AD_NEED_STAT_COUNT, true);
    }

    public void setSplashAdNeedStatCount(boolean need) {
        setBoolean(KeyConstant.SPLASH_AD_NEED_STAT_COUNT, need);
    }

    /**
     * The key is the constant's name followed by id, so id "12" reads MOJI_AD_CLOSE_TIME12, and a
     * null id is joined as the text null. The time is stored as a string; an absent or empty value
     * gives 0.
     */
    public long getMojiAdCloseTime(String id) {
        String closeTime = getStringByName(KeyConstant.MOJI_AD_CLOSE_TIME.name() + id, "");
        long closeTimeLong = 0;
        if (!TextUtils.isEmpty(closeTime)) {
            closeTimeLong = Long.parseLong(closeTime);
        }
        return closeTimeLong;
    }

    /**
     * Writes through the inherited editor directly and applies it, storing the time as decimal
     * text that getMojiAdCloseTime parses back.
     */
    public void setMojiAdCloseTime(String id, long closeTime) {
        editor.putString(KeyConstant.MOJI_AD_CLOSE_TIME.name() + id, String.valueOf(closeTime));
        editor.apply();
    }


    /**
     * Same per-id string scheme as the close time, keyed by AVATAR_CARD_AD_SHOW_TIME plus the id;
     * the setter below names its argument advertType, but both append it the same way.
     */
    public long getAvatarCardAdShowTime(String id) {
        String showTime = getStringByName(KeyConstant.AVATAR_CARD_AD_SHOW_TIME.name() + id, "");
        long showTimeLong = 0L;
        if (!TextUtils.isEmpty(showTime)) {
            showTimeLong = Long.parseLong(showTime);
        }
        return showTimeLong;
    }

    public void setAvatarCardAdShowTime(String advertType, long showTime) {
        editor.putString(KeyConstant.AVATAR_CARD_AD_SHOW_TIME.name() + advertType, String.valueOf(showTime));
        editor.apply();
    }

    /**
     * Per-id first-show time under AVATAR_CARD_AD_FIRST_SHOW_TIME plus the id, 0 when absent.
     */
    public long getAvatarCardAdFirstShowTime(String id) {
        String showTime = getStringByName(KeyConstant.AVATAR_CARD_AD_FIRST_SHOW_TIME.name() + id, "");
        long showTimeLong = 0L;
        if (!TextUtils.isEmpty(showTime)) {
            showTimeLong = Long.parseLong(showTime);
        }
        return showTimeLong;
    }

    public void setAvatarCardAdFirstShowTime(String advertId, long showTime) {
        editor.putString(KeyConstant.AVATAR_CARD_AD_FIRST_SHOW_TIME.name() + advertId, String.valueOf(showTime));
        editor.apply();
    }

    public void setClearBgAdLocalTime(long time) {
        setLong(KeyConstant.CLEAR_BG_AD_LOCAL_TIME, time);
    }

    public long getClearBgAdLocalTime() {
        return getLong(KeyConstant.CLEAR_BG_AD_LOCAL_TIME, 0);
    }

    public void setClearVideoTime(long time) {
        setLong(KeyConstant.CLEAR_VIDEO_TIME, time);
    }

    public long getClearVideoTime() {
        return getLong(KeyConstant.CLEAR_VIDEO_TIME, 0);
    }

    public long getAppFirstRunTime() {
        return getLong(KeyConstant.APP_FIRST_RUN_TIME, 0);
    }

    /**
     * Stores seconds since the epoch, currentTimeMillis divided by 1000, unlike the millisecond
     * save time of the blocking counters.
     */
    public void saveAppFirstRunTime() {
        setLong(KeyConstant.APP_FIRST_RUN_TIME, System.currentTimeMillis() / 1000);
    }

    /**
     * A null map leaves the stored value untouched; otherwise the map is saved as a JSON object
     * such as {"a":123}.
     */
    public void setBgDynamicAdLocalTime(Map<String, Long> bgDynamicAdTimeMap) {
        if (bgDynamicAdTimeMap == null) {
            return;
        }
        Gson gson = new Gson();
        setString(KeyConstant.BG_DYNAMIC_AD_LOCAL_TIME, gson.toJson(bgDynamicAdTimeMap));
    }

    public int getShowAdIndex() {
        return getInt(KeyConstant.SHOW_AD_INDEX, 0);
    }

    public void setShowAdIndex(int showAdIndex) {
        setInt(KeyConstant.SHOW_AD_INDEX, showAdIndex);
    }

    public int getCombinedAvatarCount() {
        return getInt(KeyConstant.COMBINED_AVATAR_COUNT, 0);
    }

    public void setCombinedAvatarCount(int count) {
        setInt(KeyConstant.COMBINED_AVATAR_COUNT, count);
    }

    /**
     * Defaults to true until setFirstStart stores false.
     */
    public boolean isFirstStart() {
        return getBoolean(KeyConstant.IS_FIRST_START, true);
    }

    public void setFirstStart(boolean first) {
        setBoolean(KeyConstant.IS_FIRST_START, first);
    }

    public void setAvatarClosed(int closed) {
        setInt(KeyConstant.AVATAR_CLOSED, closed);
    }

    public int getAvatarClosed() {
        return getInt(KeyConstant.AVATAR_CLOSED, 0);
    }

    /**
     * Defaults to true when nothing has been stored.
     */
    public boolean isAdPreferenceEnabled() {
        return getBoolean(KeyConstant.AD_PREFERENCE_ENABLED, true);
    }

    public boolean isShowSplashFromNotification() {
        return getBoolean(KeyConstant.IF_SHOW_SPLASH_FROM_NOTIFICATION, false);
    }

    public void setShowSplashFromNotification(boolean fromNotification) {
        setBoolean(KeyConstant.IF_SHOW_SPLASH_FROM_NOTIFICATION, fromNotification);
    }

    /**
     * Splits the stored text on commas and parses each non-empty piece: "5,,7," gives [5, 7],
     * because split drops the trailing empty piece and the check skips the middle one. A piece
     * that is not a number makes Long.parseLong throw NumberFormatException, which is not caught
     * here.
     */
    private List<Long> getLongList(IPreferKey key, String def) {
        List<Long> longList = new ArrayList<>();
        String value = getString(key, def);
        if (!TextUtils.isEmpty(value)) {
            String[] array = value.split(",");
            for (String eachLong : array) {
                if (!TextUtils.isEmpty(eachLong)) {
                    longList.add(Long.parseLong(eachLong));
                }
            }
        }
        return longList;
    }

    /**
     * Writes each non-null element followed by a comma, so [5, null, 7] becomes "5,7,"; a null or
     * empty list stores the empty string, which getLongList reads back as an empty list.
     */
    private void putLongList(IPreferKey key, List<Long> longList) {
        if (longList != null && !longList.isEmpty()) {
            StringBuilder value = new StringBuilder();
            for (Long eachLong : longList) {
                if (eachLong != null) {
                    value.append(eachLong.toString()).append(",");
                }
            }
            putString(key, value.toString());
        } else {
            putString(key, "");
        }
    }

    public List<Long> getSuitClothesIds() {
        return getLongList(KeyConstant.SUIT_CLOTHES_IDS, "");
    }

    public void setSuitClothesIds(List<Long> suitClothesIds) {
        putLongList(KeyConstant.SUIT_CLOTHES_IDS, suitClothesIds);
    }

    /**
     * Gson writes a null map as the text null, which the getter turns back into null.
     */
    public void setSuitClothesIdWithCity(Map<String, Long> suitClothesIdWithCity) {
        Gson gson = new Gson();
        setString(KeyConstant.SUIT_CLOTHES_ID_WITH_CITY, gson.toJson(suitClothesIdWithCity));
    }

    /**
     * When nothing is stored the text is empty, and Gson returns null for empty input, so callers
     * get null rather than an empty map.
     */
    public Map<String, Long> getSuitClothesIdWithCity() {
        Gson gson = new Gson();
        String defJson = getString(KeyConstant.SUIT_CLOTHES_ID_WITH_CITY, "");
        String json = getString(KeyConstant.SUIT_CLOTHES_ID_WITH_CITY, defJson);
        Map<String, Long> suitClothesIdWithCityMap = gson.fromJson(json, new TypeToken<Map<String, Long>>() {
        }.getType());
        return suitClothesIdWithCityMap;
    }

    public void setLastSuitClothSuccessTime(long time) {
        setLong(KeyConstant.LAST_SUIT_CLOTH_SUCCESS_TIME, time);
    }

    public long getLastSuitClothSuccessTime() {
        return getLong(KeyConstant.LAST_SUIT_CLOTH_SUCCESS_TIME, 0);
    }

    public long getVipLastTouchTime() {
        return getLong(KeyConstant.VIP_LAST_TOUCH_TIME, 0);
    }

    /**
     * Defaults to 2 when never set.
     */
    public int getSettingUserOperateBg() {
        return getInt(KeyConstant.SETTINT_USER_OPERATE_BG, 2);
    }

    public void setSettingUserOperateBg(int type) {
        setInt(KeyConstant.SETTINT_USER_OPERATE_BG, type);
    }

    public long getClearDynamicMonaTime() {
        return getLong(KeyConstant.CLEAR_DYNAMIC_MONA_TIME, 0);
    }

    public void setClearDynamicMonaTime(long time) {
        setLong(KeyConstant.CLEAR_DYNAMIC_MONA_TIME, time);
    }

    public long getClearWeatherEggTime() {
        return getLong(KeyConstant.CLEAR_WEATHER_EGG_TIME, 0);
    }

    public void setClearWeatherEggTime(long time) {
        setLong(KeyConstant.CLEAR_WEATHER_EGG_TIME, time);
    }

    /**
     * Each value is turned into a JSON string by Gson and stored as a string under its id in one
     * outer object, so the saved text is nested JSON such as {"42":"{...}"}. A null map saves
     * nothing and keeps the earlier value; otherwise the whole stored value is replaced, so ids
     * missing from the map are dropped.
     */
    public void saveAdAppConversionEventDatas(Map<String, AdAppConversionEventData> map) {
        if (map != null) {
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject();
            Set<String> ids = map.keySet();
            for (String id : ids) {
                try {
                    jsonObject.put(id, gson.toJson(map.get(id)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            MJLogger.info("adconv", "saveAdAppConversionEventDataHash:" + jsonObject.toString());
            setString(KeyConstant.AD_APP_CONVERSION_EVENT_DATAS, jsonObject.toString());
        }
    }

    /**
     * Undoes the nested encoding: each id's string value is parsed by Gson into
     * AdAppConversionEventData. Nothing stored gives an empty HashMap, while text org.json cannot
     * parse prints the stack trace and returns null, so callers must handle both results.
     */
    public Map<String, AdAppConversionEventData> getAdAppConversionEventDatas() {
        String strJson = getString(KeyConstant.AD_APP_CONVERSION_EVENT_DATAS, "");
        MJLogger.info("adconv", "getAdAppConversionEventDataHash:" + strJson);
        Gson gson = new Gson();
        try {
            Map<String, AdAppConversionEventData> map = new HashMap<>();
            if (!TextUtils.isEmpty(strJson)) {
                JSONObject jsonObject = new JSONObject(strJson);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String id = iterator.next();
                    map.put(id, gson.fromJson(jsonObject.getString(id), AdAppConversionEventData.class));
                }
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
