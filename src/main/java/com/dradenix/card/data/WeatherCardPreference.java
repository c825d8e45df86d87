/*
 * Keeps weather-card display state in one private SharedPreferences file: per-area last show dates
 * and last request times, a global keep-running switch, and close times per card type and refer
 * string. Per-area keys are the KeyConstant name followed directly by the area's cache key, so
 * each area gets its own entry. Getters return 0 or false when the area is null or the key was
 * never written, and setters then do nothing. Writes go through apply(), so the call returns
 * before the value reaches disk. Changing the keep-running switch clears every area's request time
 * on a pool thread, stores the switch and posts a RunSettingEvent.
 */
package com.dradenix.card.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.card.event.RunSettingEvent;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.core.IPreferKey;
import com.dradenix.tool.thread.MJPools;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WeatherCardPreference {
    /**
     * Opened once in the constructor from the application context, so every instance reads and
     * writes the same file.
     */
    private SharedPreferences prefs;

    /**
     * Only name() is used, as the key or as the prefix of a per-area or per-card key; renaming a
     * constant orphans values already stored under the old name.
     */
    private enum KeyConstant implements IPreferKey {
        KEEP_RUNNING,
        LAST_REQUEST_TIME,
        ALLERGY_LAST_SHOW_DATE,
        RUNNING_LAST_SHOW_DATE,
        SUNSTROKE_LAST_SHOW_DATE,
        NEW_CARD_CLOSE_TIME
    }

    public WeatherCardPreference() {
        this.prefs = AppDelegate.getAppContext().getSharedPreferences(getPrefName(), getPrefMode());
    }

    private String getPrefName() {
        return PreferenceNameEnum.WEATHER_SERVICE_CARD.toString();
    }

    private int getPrefMode() {
        return Context.MODE_PRIVATE;
    }

    /**
     * Runs on an MJPools thread, so setKeepRunning returns before the reset is done. It writes 0,
     * the same value a getter returns for a missing key, to every non-null area from
     * MJAreaManager. A null or empty area list does nothing.
     */
    private void resetRequestTime() {
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                MJLogger.info("WeatherCardPreference", "resetRequestTime for all cities");
                List<AreaInfo> areaInfoList = MJAreaManager.getAllAreas();
                if (areaInfoList == null || areaInfoList.isEmpty()) {
                    return;
                }
                for (AreaInfo wa : areaInfoList) {
                    if (wa == null) {
                        continue;
                    }
                    //清除各个城市的请求保护时间
                    setLastRequestTime(wa, 0);
                }
            }
        });
    }

    public int getAllergyLastShowDate(AreaInfo info) {
        if (info == null) {
            return 0;
        }
        // For example, an area whose cache key is "k1" is stored under "ALLERGY_LAST_SHOW_DATE" +
        // "k1"; an area with no stored date reads 0.
        return prefs.getInt(KeyConstant.ALLERGY_LAST_SHOW_DATE.name() + info.getCacheKey(), 0);
    }

    public boolean isKeepRunning() {
        return prefs.getBoolean(KeyConstant.KEEP_RUNNING.name(), false);
    }

    public long getLastRequestTime(AreaInfo info) {
        if (info == null) {
            return 0;
        }
        return prefs.getLong(KeyConstant.LAST_REQUEST_TIME.name() + info.getCacheKey(), 0);
    }

    /**
     * A card type of 0 or an empty refer counts as never closed and returns 0. The key joins type
     * and refer with no separator: type 3 and refer "home" read "NEW_CARD_CLOSE_TIME3home".
     */
    public long getNewCardCloseTime(int cardType, String refers) {
        if (cardType == 0 || TextUtils.isEmpty(refers)) {
            return 0;
        }
        return prefs.getLong(KeyConstant.NEW_CARD_CLOSE_TIME.name() + cardType + refers, 0);
    }

    /**
     * 返回当前cityID最后显示的运动指数日期
     */
    public int getRunningLastShowDate(AreaInfo info) {
        if (info == null) {
            return 0;
        }
        return prefs.getInt(KeyConstant.RUNNING_LAST_SHOW_DATE.name() + info.getCacheKey(), 0);
    }

    /**
     * 返回当前cityID最后显示的中暑指数日期
     */
    public int getSunstrokeLastShowDate(AreaInfo info) {
        if (info == null) {
            return 0;
        }
        return prefs.getInt(KeyConstant.SUNSTROKE_LAST_SHOW_DATE.name() + info.getCacheKey(), 0);
    }

    /**
     * When the A/B flag in DefaultPrefer is on, the card shows only if the stored need-show value
     * is exactly 1. Otherwise the force-show flag decides alone.
     */
    public boolean isCardSettingOn() {
        DefaultPrefer defaultPrefer = new DefaultPrefer();
        if (defaultPrefer.isNewCardAb()) {
            return defaultPrefer.getNeedShowNewCard() == 1;
        }
        return defaultPrefer.isNewCardForceShow();
    }

    /**
     * 设置过敏指数展示日期
     */
    public void setAllergyLastShowDate(AreaInfo info, int date) {
        if (info == null) {
            return;
        }
        prefs.edit().putInt(KeyConstant.ALLERGY_LAST_SHOW_DATE.name() + info.getCacheKey(), date).apply();
    }

    public void setKeepRunning(boolean keepRunning) {
        // The old value has to be read before the put below; after the put the comparison would
        // always match and the reset would never run.
        if (isKeepRunning() != keepRunning) {
            //每次切换运动指数总开关，都需要重新请求card数据
            resetRequestTime();
        }
        prefs.edit().putBoolean(KeyConstant.KEEP_RUNNING.name(), keepRunning).apply();
        // Posted on every call, including when the value did not change, so subscribers can get
        // repeats.
        EventBus.getDefault().post(new RunSettingEvent(keepRunning));
    }

    /**
     * Does the same guard as the getter, so a type of 0 or an empty refer is never stored.
     */
    public void setNewCardCloseTime(int cardType, String refer, long time) {
        if (cardType == 0 || TextUtils.isEmpty(refer)) {
            return;
        }
        prefs.edit().putLong(KeyConstant.NEW_CARD_CLOSE_TIME.name() + cardType + refer, time).apply();
    }

    public void setLastRequestTime(AreaInfo info, long time) {
        if (info == null) {
            return;
        }
        prefs.edit().putLong(KeyConstant.LAST_REQUEST_TIME.name() + info.getCacheKey(), time).apply();
    }

    /**
     * 设置当前cityID最后显示的运动指数日期
     */
    public void setRunningLastShowDate(AreaInfo info, int date) {
        if (info == null) {
            return;
        }
        prefs.edit().putInt(KeyConstant.RUNNING_LAST_SHOW_DATE.name() + info.getCacheKey(), date).apply();
    }

    /**
     * 设置当前cityID最后显示的中暑指数日期
     */
    public void setSunstrokeLastShowDate(AreaInfo info, int date) {
        if (info == null) {
            return;
        }
        prefs.edit().putInt(KeyConstant.SUNSTROKE_LAST_SHOW_DATE.name() + info.getCacheKey(), date).apply();
    }
}
