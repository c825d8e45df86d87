/*
 * Keeps the server's copy of this device's push city and notification settings in step with local
 * preferences. Every sync first needs a push client id, taken from ProcessPrefer or else from the
 * push SDK's PushManager. City changes from the user or from weather refreshes update the stored
 * push city and, when it really changed, send a SyncTerminalRequest. That request carries the city
 * id, the notification switches and the quiet-hours window. doSyncRequest clears the needs-sync
 * flag before sending, restores it on failure and records the day on success. exitAppTokenSync
 * then uses these to retry after a failure, a change of day, or a city that was never set.
 */
package com.dradenix.push.info;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.igexin.sdk.PushManager;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.pc.SyncTerminalRequest;
import com.dradenix.preferences.ActivityLifePrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.SettingNotificationPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.Calendar;
import java.util.List;

public class PushInfoSynchronous {
    private static final String TAG = "PushInfoSynchronous";
    /**
     * These origin codes are sent with the PUSH_TOKEN_SEND event and the sync result property to
     * record what triggered a sync. FROM_CHANGE_CITY has no initializer, so it is 0.
     */
    public static int FROM_MAIN_ACTIVITY = 1;
    public static int FROM_OTHER_SWITCH = 2;
    public static int FROM_CHANGE_CITY;
    public static int FROM_WEATHER_UPDATE = 4;

    /**
     * 将当前城市ID上报到服务器
     *
     * @param areaInfo 城市信息
     */
    @Keep
    public void changePushCity(AreaInfo areaInfo) {
        // 无Token就不同步了
        if (!hasClientID()) {
            return;
        }
        // Nothing happens when areaInfo is null. A non-null city is stored before the id check, so
        // a non-positive id is saved locally but never sent.
        SettingNotificationPrefer preference = SettingNotificationPrefer.getInstance();

        if (areaInfo != null) {
            // The sync is skipped when the city equals the stored push city. One exception: a
            // location city whose id differs from the recorded real location id still syncs, for
            // example stored real id 101 with an incoming location id 102.
            if (areaInfo.equals(preference.getPushCity()) && !(areaInfo.isLocation && areaInfo.cityId != preference.getRealPushCityId())) {
                return;
            }
            preference.setPushCity(areaInfo);
            int cityID = areaInfo.cityId;
            if (areaInfo.isLocation) {
                preference.setRealPushCityId(cityID);
            }
            if (cityID > 0) {
                doSyncRequest(cityID, FROM_CHANGE_CITY);
                MJLogger.info(TAG, "changePushCity:" + cityID);
            }
        }

    }

    /**
     * 天气刷新，收到时更新城市。
     *
     * @param areaInfo 城市信息
     */
    public void changeCityByWeather(AreaInfo areaInfo) {
        // 无Token就不同步了
        if (!hasClientID()) {
            return;
        }
        SettingNotificationPrefer preference = SettingNotificationPrefer.getInstance();

        if (areaInfo != null) {
            // Same check as changePushCity, but this path tags the sync as FROM_WEATHER_UPDATE and
            // reports a city-change event.
            if (areaInfo.equals(preference.getPushCity()) && !(areaInfo.isLocation && areaInfo.cityId != preference.getRealPushCityId())) {
                return;
            }
            preference.setPushCity(areaInfo);
            int cityID = areaInfo.cityId;
            if (areaInfo.isLocation) {
                preference.setRealPushCityId(cityID);
            }
            if (cityID > 0) {
                doSyncRequest(cityID, FROM_WEATHER_UPDATE);
                // isHome is 1 when the activity start count exceeds the stop count; for example, 5
                // starts and 4 stops give 1. It is attached to the city-change event as a
                // property.
                final int isHome = ActivityLifePrefer.getInstance().getStartCount() > ActivityLifePrefer.getInstance().getStopCount() ? 1 : 0;
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.PUSH_CITY_CHANGE, String.valueOf(cityID), EventParams.getProperty(isHome));
            }
        }
    }


    /**
     * Prefers the cached id; if it is empty, asks PushManager and caches any non-empty answer so
     * later calls skip the SDK. Each call that ends without an id reports a failure event.
     */
    public boolean hasClientID() {
        String clientID = new ProcessPrefer().getClientId();
        if (TextUtils.isEmpty(clientID)) {
            clientID = PushManager.getInstance().getClientid(AppDelegate.getAppContext());
            if (!TextUtils.isEmpty(clientID)) {
                new ProcessPrefer().setClientId(clientID);
            }
        }
        boolean isEmpty = TextUtils.isEmpty(clientID);
        if (isEmpty) {
            EventManager.getInstance().onEvent(EVENT_TAG.PUSH_CLIENTID_FAILED);
        }
        return !isEmpty;
    }


    public void exitAppTokenSync() {
        SettingNotificationPrefer prefer = SettingNotificationPrefer.getInstance();
        int lastMonth = prefer.getLastUpTime();
        // getLastUpTime holds the day of the month saved on the last successful sync, so this is
        // true whenever today's day differs. For example, saved 14 with today 15 triggers a sync.
        boolean isOneMonth = lastMonth != timeMillisToDate();
        // A cityId of -1 marks a push city that was never initialized.
        boolean noCityID = prefer.getPushCity().cityId == -1;
        boolean isConfirmSync = prefer.isNeedSyncPushCity();
        MJLogger.info(TAG, lastMonth + ":" + timeMillisToDate() + ":------" + isOneMonth + ":" + noCityID + ":" + isConfirmSync);
        if (isOneMonth || noCityID || isConfirmSync) {
            syncAllPushInfo(FROM_MAIN_ACTIVITY);
        }
    }

    public void syncAllPushInfo() {
        syncAllPushInfo(FROM_OTHER_SWITCH);
    }

    /**
     * form only tags the trigger in statistics events; it does not change what is sent to the
     * server.
     */
    public void syncAllPushInfo(int form) {
        // 无Token就不同步了
        if (!hasClientID()) {
            return;
        }
        // 无网络
        if (!DeviceTool.isNetworkAvailable()) {
            return;
        }
        SettingNotificationPrefer preference = SettingNotificationPrefer.getInstance();
        AreaInfo areaInfo = preference.getPushCity();
        // 未初始化
        if (areaInfo.cityId == -1) {
            List<AreaInfo> areaInfoList = MJAreaManager.getAllAreas();
            if (areaInfoList != null && !areaInfoList.isEmpty()) {
                areaInfo = areaInfoList.get(0);
                preference.setPushCity(areaInfo);
                if (areaInfo.isLocation) {
                    preference.setRealPushCityId(areaInfo.cityId);
                }
            }
        } else if (areaInfo.cityId <= 0) {
            areaInfo = getRealCityID();
            preference.setPushCity(areaInfo);
            preference.setRealPushCityId(areaInfo.cityId);
        }
        int cityID = areaInfo.cityId;
        if (cityID > 0) {
            doSyncRequest(cityID, form);
        }
    }

    /**
     * 如果定位城市发生改变，同步一下push城市
     *
     * @param weather updateWeather 返回的 weather
     */
    public void updatePushToken(Weather weather) {
        SettingNotificationPrefer preference = SettingNotificationPrefer.getInstance();
        // Followed only when both the stored push city and the returned weather are location-based
        // and the weather's city id differs from the recorded real location id. weather and its
        // mDetail are dereferenced without a null check.
        if (preference.isLocationCity() && weather.isLocation() && preference.getRealPushCityId() != (int) weather.mDetail.mCityId) {
            MJLogger.info("PushToken", "Do Update");
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.isLocation = weather.isLocation();
            areaInfo.cityId = (int) weather.mDetail.mCityId;
            changeCityByWeather(areaInfo);
        }
    }

    private void doSyncRequest(final int cityID, final int form) {
        final SettingNotificationPrefer prefer = SettingNotificationPrefer.getInstance();
        // The flag is cleared before sending and restored only in onFailed, so a failed request
        // leaves a pending sync for exitAppTokenSync to pick up.
        prefer.setNeedSyncPushCity(false);
        final boolean isNotice = prefer.isCommentEnabled();
        final boolean isAlert = prefer.isDisasterRemind();
        final boolean isMoMessage = prefer.isInformation();
        final boolean isPush = prefer.isNotDisturb();
        final boolean isSubscribe = prefer.isWeatherAlert();
        final boolean isToken = prefer.isNewMessageEnabled();
        // Quiet hours are encoded as minutes since midnight. For example, 22:30 to 07:15 gives
        // startTime 1350 and endTime 435.
        final int startTime = prefer.getNightHour() * 60 + prefer.getNightMinute();
        final int endTime = prefer.getMorningHour() * 60 + prefer.getMorningMinute();
        MJLogger.info("everydayPush", startTime + ":" + endTime + ":" + cityID);
        EventManager.getInstance().onEventWithValue(EVENT_TAG.PUSH_TOKEN_SEND, String.valueOf(form));
        // Http sync
        SyncTerminalRequest request = new SyncTerminalRequest();
        // Each switch is sent as "1" or "0" through booleanToString; the isPush slot carries the
        // do-not-disturb setting.
        request.setAllOptions(cityID, booleanToString(isAlert), booleanToString(isNotice), booleanToString(isPush), booleanToString(isMoMessage), booleanToString(isSubscribe), booleanToString(isToken), startTime, endTime);
        request.execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                prefer.setNeedSyncPushCity(true);
                // The same event tag is used for both outcomes; the last property value, 0 here
                // and 1 in onSuccess, tells them apart.
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.PUSH_TOKEN_SYNC_SUCCESS, String.valueOf(cityID), EventParams.getProperty(form, 0));
                MJLogger.info(TAG, "doSyncRequest Failed" + cityID);
            }

            @Override
            protected void onSuccess(MJBaseRespRc syncResp) {
                // Stores today's day of the month, which exitAppTokenSync later compares with the
                // current day.
                prefer.setLastUpTime(timeMillisToDate());
                prefer.setNeedSyncPushCity(false);
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.PUSH_TOKEN_SYNC_SUCCESS, String.valueOf(cityID), EventParams.getProperty(form, 1));
                MJLogger.info(TAG, "doSyncRequest Success" + cityID);
            }
        });
    }

    /**
     * Returns only the day of the month (1 to 31) in the default time zone. Two syncs on the same
     * day number of different months therefore compare equal.
     */
    private int timeMillisToDate() {
        long millis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.DATE);
    }

    /**
     * 获取真实运行的定位城市ID
     *
     * @return 城市信息
     */
    private AreaInfo getRealCityID() {
        // The result is resolved in this order: weather cached for a location AreaInfo, then the
        // first location city among all areas, then the first area marked non-location. With no
        // weather and no areas, it returns id -1 with isLocation true.
        AreaInfo areaInfo = new AreaInfo();
        areaInfo.isLocation = true;
        areaInfo.cityId = -1;

        // Weather location city
        Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
        if (weather != null) {
            areaInfo.cityId = (int) weather.mDetail.mCityId;
        } else {
            // Has location city..?
            List<AreaInfo> areaInfoList = MJAreaManager.getAllAreas();
            if (areaInfoList != null && !areaInfoList.isEmpty()) {
                for (AreaInfo info : areaInfoList) {
                    if (info != null && info.isLocation) {
                        areaInfo.cityId = info.cityId;
                        return areaInfo;
                    }
                }
                // No location city, use the first one
                AreaInfo firstInfo = areaInfoList.get(0);
                // A null first entry leaves the id at -1, which syncAllPushInfo then treats as
                // nothing to send.
                if (firstInfo != null) {
                    areaInfo.isLocation = false;
                    areaInfo.cityId = firstInfo.cityId;
                }
            }
        }
        return areaInfo;
    }

    private String booleanToString(boolean isTrue) {
        return isTrue ? "1" : "0";
    }
}
