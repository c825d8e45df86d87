/*
 * Refreshes weather for the device's current position on the calling thread. update() registers
 * the device, starts a repeating locate request and then blocks in Looper.loop() until a location
 * callback quits that looper. A successful fix picks a display street name, stores it and the
 * location in fields, fetches weather, and may then fetch short-term precipitation data, cache it,
 * report the location and send consistency events. A location error is mapped to a Result code and
 * reported, and then the looper is quit; createWeatherRequest and saveWeather read the location
 * and streetName fields that onLocateSuccess sets first.
 */
package com.dradenix.weatherprovider.update;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.pb.Weather2Request;
import com.dradenix.http.sfc.ShortDataRequest;
import com.dradenix.http.sfc.forecast.ShortDataResp;
import com.dradenix.location.MJLocationListener;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.options.MJLocationOptions;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.location.util.LocationUtil;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tdhelper.TDAgent;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.listener.LocationUpdateListener;
import com.dradenix.weatherprovider.listener.LocationUpdateManager;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.shorttime.ReportToken;

import java.math.BigDecimal;

import org.json.JSONObject;

public class LocationUpdater extends BaseUpdater implements Updater {
    /**
     * Display name chosen in onLocateSuccess, written into every weather object that saveWeather
     * caches.
     */
    private String streetName;
    /**
     * Latest successful fix; createWeatherRequest dereferences it, so it must be set before
     * updateWeather runs.
     */
    private MJLocation location;
    /**
     * Fetched from LocationUpdateManager at the start of update() and told about each fix or
     * failure before any weather work.
     */
    private LocationUpdateListener locationListener;

    LocationUpdater(WeatherUpdateListener listener, AreaInfo areaInfo, int language) {
        super(listener, language);
        this.areaInfo = areaInfo;
    }


    /**
     * 判断纬度/经度是否为0
     */
    private boolean isZero(double cd) {
        // Compares exact decimal values, so only a coordinate that is exactly zero (including
        // -0.0) counts; 0.0000001 does not.
        return new BigDecimal(0).compareTo(new BigDecimal(cd)) == 0;
    }

    private void refreshWeatherCache() {
        // Reads the cached weather for areaInfo and hands it straight back to the provider's
        // updateWeather, so it runs after areaInfo's city fields are refreshed.
        WeatherProvider.getInstance().updateWeather(areaInfo, WeatherProvider.getInstance().getWeather(areaInfo));
    }

    private static void reportLocation(MJLocation location) {
        // Any failure while parsing or sending is logged and swallowed, so reporting never
        // interrupts the update flow.
        try {
            String content = location.toJsonStr();
            JSONObject locationJson = new JSONObject(content);
            // Strips these keys from the serialized location before it goes to TDAgent; keys that
            // are absent are simply ignored by JSONObject.remove.
            locationJson.remove("locationDetail");
            locationJson.remove("mcc");
            locationJson.remove("mnc");
            locationJson.remove("cid");
            locationJson.remove("mjCityID");
            locationJson.remove("mjCityName");
            locationJson.remove("desc");
            locationJson.remove("locationType");
            // A fix taken from stored history is relabelled with the provider value "lbs".
            if ("HistoryLocationHelper".equals(locationJson.optString("provider"))) {
                locationJson.put("provider", "lbs");
            }
            TDAgent.setLocation(AppDelegate.getAppContext(), locationJson.toString());
            TDAgent.onEvent(AppDelegate.getAppContext(), "TD_LOCATION");
        } catch (Exception e) {
            MJLogger.error("LocationUpdater", e.getMessage());
        }
    }

    private void quitLocationLooper() {
        // The main looper must never be quit, so a callback that runs on the main thread leaves it
        // running.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // quitSafely lets messages that are already due run first, then ends Looper.loop() in
            // update().
            Looper.myLooper().quitSafely();
        } else {
            // Before API 18 there is no quitSafely, so a message is queued and the handler clears
            // the pending queue and quits when it gets there.
            new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    removeCallbacksAndMessages(null);
                    Looper.myLooper().quit();
                }
            }.sendEmptyMessage(991);
        }

    }

    /**
     * 短时预报icon与常规天气icon一致性监控
     */
    private void reportConditionConsistency(Weather weather, MJLocation location) {
        // Without both a condition and short-term data there is nothing to compare.
        if (weather == null || weather.mDetail.mCondition == null || weather.mDetail.mShortData == null) {
            return;
        }

        int conditionIcon = weather.mDetail.mCondition.mIcon;

        // If the short data carries no icon convention, shorterIcon stays equal to conditionIcon
        // and the pair counts as consistent.
        int shorterIcon = conditionIcon;
        if (weather.mDetail.mShortData.iconConvention != null) {
            if (weather.mDetail.isDay()) {
                shorterIcon = weather.mDetail.mShortData.iconConvention.iconDay;
            } else {
                shorterIcon = weather.mDetail.mShortData.iconConvention.iconNight;
            }
        }

        boolean consistency = (conditionIcon == shorterIcon);
        // The consistency event (value "1" or "0") is only sent when coordinates are available.
        if (location!= null) {
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.SHOWER_CONDITION_CONSIS_MONITOR, consistency ? "1" : "0",
                    EventParams.getProperty(conditionIcon, shorterIcon,
                            location.getLatitude() + "," + location.getLongitude()));
        }

        // The rainfall event follows only for consistent pairs whose icon is in the isShowerIcon
        // set. For example, icons 3 and 3 qualify, while 3 and 1 stop here.
        if (!consistency || !isShowerIcon(conditionIcon)){
            return;
        }

        if (location!= null) {
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.SHOWER_CONDITION_RAINFALL_CONSIS_MONITOR,
                    String.valueOf(weather.mDetail.mShortData.rain),
                    EventParams.getProperty(conditionIcon, location.getLatitude() + "," + location.getLongitude()));
        } else {
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.SHOWER_CONDITION_RAINFALL_CONSIS_MONITOR,
                    String.valueOf(weather.mDetail.mShortData.rain),
                    EventParams.getProperty(conditionIcon));
        }
    }

    /**
     * 判断是否阵雨天气
     */
    private boolean isShowerIcon(int weatherCondition) {

        // Returns true only for the listed condition icon codes; every other value is false.
        switch (weatherCondition) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 33:
            case 34:
                return true;
            default:
                return false;
        }
    }

    protected boolean requestShortData(MJLocation location, int cityId) {
        boolean shortDataValid = false;
        // Needs a location, a positive city id and non-zero coordinates; otherwise it returns
        // false and leaves the cache untouched.
        if (location != null && cityId > 0 && !isZero(location.getLatitude()) && !isZero(location.getLongitude())) {
            Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
            // Starts with an empty RadarData so the failure branches have an object to stamp
            // rcCode -1 on.
            ShortDataResp.RadarData radarData = new ShortDataResp.RadarData();
            try {
                ShortDataRequest shortDataRequest = new ShortDataRequest(cityId, location.getLatitude(), location.getLongitude());
                ShortDataResp shortDataResp = shortDataRequest.executeSync();

                if (shortDataResp != null) {
                    if (shortDataResp.OK()) {
                        // On an OK response the response's radarData replaces the placeholder and
                        // is stored as is, even when null; only a non-null percent makes the
                        // result valid.
                        radarData = shortDataResp.radarData;
                        if (radarData != null && radarData.percent != null) {
                            shortDataValid = true;
                        } else {
                            MJLogger.warn("requestShortData", " requestShortData failed:" + (radarData != null ? "radarData.percent null" : "radarData null"));
                        }

                    } else {
                        radarData.rcCode = -1;
                        radarData.rcMsg = shortDataResp.getDesc();
                    }
                } else {
                    radarData.rcCode = -1;
                }
            } catch (Exception e) {
                MJLogger.e("requestShortData", e);
                // radarData can only be null here if an OK response supplied null before the
                // exception.
                if (radarData == null) {
                    radarData = new ShortDataResp.RadarData();
                }
                radarData.rcCode = -1;
            }
            // Every outcome that got this far, success or failure, is written into the cached
            // weather and saved, so the cache reflects the latest attempt.
            if (weather != null && weather.mDetail != null) {
                weather.mDetail.mShortData = radarData;
                saveWeather(weather);
            }
        }
        return shortDataValid;
    }

    @Override
    public void update() {
        // the location callbacks need a looper on this thread
        if (Looper.myLooper() == null) {
            // The location callbacks need a looper on this thread, and Looper.loop() below depends
            // on it.
            Looper.prepare();
        }
        Result result = new Result();
        registerDevice(result);
        // Result code 4 from registerDevice resets the update flag to "0" and records the first
        // update time in seconds if none is stored yet.
        if (result.code == 4) {
            ProcessPrefer processPrefer = new ProcessPrefer();
            processPrefer.setUpdateFlag("0");
            if (processPrefer.getUpdateTime() == 0) {
                processPrefer.setUpdateTime(System.currentTimeMillis() / 1000);
            }
        }
        locationListener = LocationUpdateManager.getInstance().getListener();
        MJLocationManager manager = new MJLocationManager();

        MJLocationOptions options = new MJLocationOptions();
        // Network-first, continuous locating every 2 seconds with a 15 second timeout, address
        // lookup on, mock locations rejected, overseas fixes allowed.
        options.gpsFirst = false;
        options.onceLocation = false;
        options.needAddress = true;
        options.timeout = 15 * 1000;
        options.interval = 2 * 1000;
        options.mockEnable = false;
        MJLocationOptions.MJLocationMode mode = MJLocationOptions.MJLocationMode.Battery_Saving;
        options.allowOverseas = true;

        manager.locateWithOptions(WeatherProvider.getContext(), MJLocationSource.MOJI_V3_LOCATION, options,
                new MJLocationListener() {
                    @Override
                    public void onLocateError(MJLocation mjlocation) {

                        if (locationListener != null) {
                            locationListener.onLocationFail(mjlocation);
                        }

                        if(mjlocation != null){
                            EventManager.getInstance().onEventWithValue(EVENT_TAG.WEATHER_UPDATE_LOCATION_FAILED, String.valueOf(mjlocation.getErrorCode()));
                        } else {
                            EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_UPDATE_LOCATION_FAILED);
                        }

                        notifyLocation(mjlocation);
                        // map the location error code to an update result code
                        Result result = new Result();
                        // Error 12 becomes code 14 when location services are off but a location
                        // permission is held, and code 7 otherwise. Error 13 becomes 14 when
                        // services are off or the SDK is Android M or later, and 7 otherwise.
                        // Error 97 becomes 13 and error 4 becomes 12. Any other error, or a null
                        // location, becomes 2.
                        if (mjlocation != null && mjlocation.getErrorCode() == 12) {
                            if (!LocationUtil.isLocationServiceEnabled() && (EasyPermissions.hasPermissions(AppDelegate.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                    || EasyPermissions.hasPermissions(AppDelegate.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION))) {
                                result.code = 14;
                            } else {
                                result.code = 7;
                            }
                        } else if (mjlocation != null && mjlocation.getErrorCode() == 13) {
                            if (!LocationUtil.isLocationServiceEnabled() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                result.code = 14;
                            } else {
                                result.code = 7;
                            }
                        } else if (mjlocation != null && mjlocation.getErrorCode() == 97) {
                            result.code = 13;
                        } else if (mjlocation != null && mjlocation.getErrorCode() == 4) {
                            result.code = 12;
                        } else {
                            result.code = 2;
                        }

                        notifyResult(result);
                        // Stopping the manager and then quitting the looper lets update() return
                        // from Looper.loop().
                        manager.stop();

                        quitLocationLooper();

                    }

                    @Override
                    public void onOtherDataReady(MJLocation location) {


                        manager.stop();
                        quitLocationLooper();

                    }

                    @Override
                    public void onLocateSuccess(MJLocation mjlocation) {

                        if (locationListener != null) {
                            locationListener.onLocationSuccess(mjlocation);
                        }

                        notifyLocation(mjlocation);
                        boolean shortDataValid = false;
                        streetName = mjlocation.getStreet();
                        // A street name that starts with digits, optionally after one letter (e.g.
                        // "12 Main Rd" or "A3 Block"), is dropped. The AOI name is used in its
                        // place, then the district.
                        if (!TextUtils.isEmpty(streetName) && streetName.matches("^[A-Za-z]?[0-9]+.*")) {
                            streetName = "";
                        }
                        if (TextUtils.isEmpty(streetName) && !TextUtils.isEmpty(mjlocation.getAoiName())) {
                            streetName = mjlocation.getAoiName();
                        }
                        if (TextUtils.isEmpty(streetName) && !TextUtils.isEmpty(mjlocation.getDistrict())) {
                            streetName = mjlocation.getDistrict();
                        }
                        // Both fields must be set before updateWeather, because
                        // createWeatherRequest reads location and saveWeather reads streetName.
                        location = mjlocation;
                        areaInfo.streetName = streetName;
                        Result result = updateWeather(areaInfo);
                        if (result.isSuccess()) {
                            Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
                            ProcessPrefer processPrefer = new ProcessPrefer();
                            // mHasShort non-zero means the city has short-term precipitation; the
                            // token report runs on a pool thread while short data is fetched here
                            // synchronously.
                            if (weather != null && weather.mDetail != null && weather.mDetail.mHasShort != 0) {
                                // 包含降水短时预报
                                MJPools.execute(new ReportToken(streetName, WeatherProvider.getContext(),
                                        mjlocation.getLatitude(), mjlocation.getLongitude(),
                                        (int) weather.mDetail.mCityId));
                                // 更新降水短时预报
                                shortDataValid = requestShortData(mjlocation, (int) weather.mDetail.mCityId);
                                processPrefer.setShortDataUpdateStatus(shortDataValid);
                            }

                            if (weather != null && weather.mDetail != null) {
                                // The city id, name and a millisecond timestamp from the fetched
                                // weather are copied back into areaInfo before the cache refresh.
                                areaInfo.cityId = (int) weather.mDetail.mCityId;
                                areaInfo.cityName = weather.mDetail.mCityName;
                                areaInfo.timestamp = String.valueOf(System.currentTimeMillis());
                            }
                            refreshWeatherCache();
                            reportLocation(mjlocation);
                            notifyWeatherUpdated();

                            // 常规天气与阵雨天气类型一致，监控降水量
                            if (shortDataValid) {
                               reportConditionConsistency(weather, mjlocation);
                            }
                        } else {
                            // Codes 15 and 17 are reported as a plain failure (code 2) when the
                            // fix itself is judged invalid.
                            if ((result.code == 15 || result.code == 17) && !LocationUtil.isLocationValid(mjlocation)) {
                                result.code = 2;
                            }
                            notifyResult(result);
                        }

                    }
                });
        Looper.loop();
    }

    @Override
    @NonNull
    protected void sendAvatarBroadcast(int cityId) {
        // Uses the stored history fix for the AMAP source rather than the current location;
        // coordinates stay 0 when there is none.
        MJLocation location = HistoryLocationHelper.getHistoryLocation(WeatherProvider.getContext(), MJLocationSource.AMAP_LOCATION);
        double lon = 0;
        double lat = 0;
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }

        Intent intent = new Intent();
        intent.setAction("com.dradenix.mjad.AvatarStarResource");

        intent.putExtra("cityId", cityId);
        intent.putExtra("mInfo", areaInfo);
        intent.putExtra("lon", lon);
        intent.putExtra("lat", lat);
        AppDelegate.getAppContext().sendBroadcast(intent);
    }

    @Override
    protected Weather2Request createWeatherRequest(AreaInfo info, int index) {
        // index selects the detail URL; every other argument comes from the location field, which
        // must be non-null here.
        return new Weather2Request(BaseUpdater.detailUrls[index],
                location.getLongitude(),
                location.getLatitude(),
                location.getAddress(),
                location.getGsmLAC(),
                location.getGsmCID(),
                location.getCDMALAT(),
                location.getCDMALNG());
    }

    @Override
    protected void saveWeather(Weather weather) {
        // Every weather saved by this updater is flagged as location weather and carries the
        // current streetName; weather.mDetail must be non-null.
        weather.setIsLocation(true);
        weather.mDetail.mStreetName = streetName;
        WeatherProvider.getInstance().cacheWeather(areaInfo, weather);
    }

    @Override
    protected Result updateWeather(AreaInfo info) {
        Result result = new Result();
        try {
            // Result starts at code 1, so an exception leaves 1; otherwise the code is whatever
            // updateWithRetries set.
            updateWithRetries(info, result);
        } catch (Exception e) {
            MJLogger.e("LocationUpdater", e);
            result.code = 1;
        }

        return result;
    }
}
