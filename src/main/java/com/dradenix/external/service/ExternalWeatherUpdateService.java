/*
 * Started service that refreshes weather for one city id passed as the "city_id" int extra. It
 * builds a minimal AreaInfo holding only that id and the location flag, then hands it to
 * WeatherUpdater with the EXTERNAL_NOT_CITYLIST update type. Success is ignored and failure is
 * only logged. Binding is not offered, and every path returns the base class's start result.
 */
package com.dradenix.external.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.update.Result;
import com.dradenix.weatherprovider.update.WeatherUpdateListener;
import com.dradenix.weatherprovider.update.WeatherUpdater;

public class ExternalWeatherUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MJLogger.logDebug("ExternalWeatherUpdateService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MJLogger.logInfo("ExternalWeatherUpdateService", "onStartCommand");
        if (intent != null && intent.hasExtra("city_id")) {
            // -1 is the default for a missing value, so it doubles as the "no city" marker; such a
            // start returns without updating.
            final int cityId = intent.getIntExtra("city_id", -1);
            if (cityId == -1) {
                return super.onStartCommand(intent, flags, startId);
            }
            WeatherUpdater updater = new WeatherUpdater(false);
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.cityId = cityId;
            // -99 is the one id treated as the location area; every other id is updated as a fixed
            // city.
            if (cityId == -99) {
                areaInfo.isLocation = true;
            } else {
                areaInfo.isLocation = false;
            }
            MJLogger.logError("ExternalWeatherUpdateService", " 更新天气服务被北辰Provider读取操作开启，更新天气 cityId = " + cityId);
            // The callbacks run after the update is handed off; nothing in this method waits for
            // them.
            updater.updateWeatherWithType(areaInfo, new WeatherUpdateListener() {
                @Override
                public void onLocationUpdated(AreaInfo areaInfo, MJLocation result) {
                }

                @Override
                public void onWeatherUpdated(AreaInfo areaInfo, Weather result) {
                }

                @Override
                public void onUpdateFailed(AreaInfo areaInfo, Result result) {
                    MJLogger.logError("ExternalWeatherUpdateService", " 更新天气失败 result.errCode " + result.code + " areaInfo = " + areaInfo.cityId);

                }
            }, WeatherUpdater.UPDATE_TYPE.EXTERNAL_NOT_CITYLIST);
        }
        // Reached whether or not an update started, so the restart behaviour is always the Service
        // default.
        return super.onStartCommand(intent, flags, startId);
    }

}
