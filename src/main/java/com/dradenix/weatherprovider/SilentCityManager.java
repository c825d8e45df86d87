/*
 * Process-wide singleton that locates the device and stores the located city as an area.
 * locateIfPermitted checks the location permissions and then the network, and only then requests
 * weather for an AreaInfo that carries just the location flag. When weather arrives, the shared
 * listener validates it and adds a located area through MJAreaManager; failures and location
 * events are only logged. The updater and listener are created on first use and reused, so
 * cancelUpdate detaches the same listener that was registered. The enabled flag is only stored and
 * returned here.
 */
package com.dradenix.weatherprovider;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.update.Result;
import com.dradenix.weatherprovider.update.WeatherUpdateListener;
import com.dradenix.weatherprovider.update.WeatherUpdater;

public class SilentCityManager {

    /**
     * Static, but assigned only by the private constructor, which runs once through the holder.
     */
    private static Context appContext;
    private AreaWeatherUpdateListener updateListener;
    /**
     * Nothing in this class reads it apart from getEnabled.
     */
    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private WeatherUpdater updater;
    public static final String[] locationPermissions = new String[] { "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION" };


    public void locateIfPermitted() {
        // When the permission check fails, nothing is requested and no listener callback fires.
        if (!EasyPermissions.hasPermissions(appContext, locationPermissions)) return;
        locateCity();
    }


    private void locateCity() {
        // When offline, the method also returns without any callback, so callers get no signal
        // that nothing happened.
        if (!DeviceTool.isNetworkAvailable()) {
            return;
        }
        AreaInfo info = new AreaInfo();
        // The request names no city and carries only the location flag.
        info.isLocation = true;
        updateWeather(info);
    }

    public static SilentCityManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    private SilentCityManager() {
        appContext = AppDelegate.getAppContext();
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches SingleHolder, and JVM class
     * initialization makes that creation happen once.
     */
    private static final class SingleHolder {
        public static final SilentCityManager INSTANCE = new SilentCityManager();
    }

    private void saveWeatherArea(Weather weather) {
        //数据合法性检验
        if (weather != null && weather.mDetail != null && !(weather.mDetail.mCityId <= 0) && !TextUtils.isEmpty(weather.mDetail.mCityName)) {
            // Only data that passed the check reaches buildAreaInfo, so it can dereference mDetail
            // without null checks.
            AreaInfo areaInfo = buildAreaInfo(weather);
            MJAreaManager.addAreaAndSave(areaInfo);
        }
    }


    private void updateWeather(AreaInfo info) {
        if (updater == null) {
            // Created once and reused for every later request, so cancelUpdate can detach the
            // listener from the same updater.
            updater = new WeatherUpdater();
        }
        if (updateListener == null) {
            updateListener = new AreaWeatherUpdateListener();
        }
        updater.updateWeather(info, updateListener);
    }

    @NonNull
    private AreaInfo buildAreaInfo(Weather weather) {
        AreaInfo info = new AreaInfo();
        // Narrowing cast to int; the check above only guarantees the id is positive before it.
        info.cityId = (int) weather.mDetail.mCityId;
        info.cityName = weather.mDetail.mCityName;
        info.streetName = weather.mDetail.mStreetName;
        // The timestamp is the save time in epoch milliseconds as a string, not the weather's own
        // update time.
        info.timestamp = String.valueOf(System.currentTimeMillis());
        // Every saved location gets index 0 and isLocation true, whatever the city.
        info.city_index = 0;
        info.isLocation = true;
        return info;
    }



    private class AreaWeatherUpdateListener implements WeatherUpdateListener {

        @Override
        public void onWeatherUpdated(AreaInfo info, Weather weather) {
            MJLogger.d("AreaWeatherUpdateListener", "AreaWeatherUpdateListener onSuccess 更新天气成功! ");
            //保存
            saveWeatherArea(weather);
        }

        @Override
        public void onLocationUpdated(AreaInfo info, MJLocation location) {
            MJLogger.d("AreaWeatherUpdateListener", "AreaWeatherUpdateListener onLocated定位成功: " + location);
        }

        @Override
        public void onUpdateFailed(AreaInfo info, Result result) {
            MJLogger.d("AreaWeatherUpdateListener", "AreaWeatherUpdateListener onFailure: " + result.code);
        }

    }




    public void cancelUpdate() {
        if (updater != null) {
            // This only unregisters the listener; the updater and listener objects are kept, and
            // updateWeather reuses them.
            updater.removeListener(updateListener);
        }
    }


}
