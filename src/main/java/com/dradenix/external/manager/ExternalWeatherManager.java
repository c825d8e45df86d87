/*
 * Serves weather and alert data to other apps as MatrixCursor rows built from the weather
 * provider's cached data. getWeatherCursor can first add the requested city through
 * resolveAreaInfo and addCity, which replace the previous externally added city and record the new
 * id in ProcessPrefer. It then fills one row through appendWeatherRow and starts
 * ExternalWeatherUpdateService when the cache is missing or more than an hour old. getAlertCursor
 * builds one row of alerts for the location city, or for the current city when there is none. Each
 * call replaces the matching static cursor.
 */
package com.dradenix.external.manager;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.bus.Bus;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.external.broadcast.ExternalBroadcastManager;
import com.dradenix.external.service.ExternalWeatherUpdateService;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.CtaPrefer;
import com.dradenix.weatherprovider.data.AlertList;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.garvenia.area.event.AddCityEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExternalWeatherManager {
    private static ExternalWeatherManager instance;

    private ExternalWeatherManager() {
    }

    public static ExternalWeatherManager getInstance() {
        if (instance == null) {
            instance = new ExternalWeatherManager();
        }
        return instance;
    }

    private String logTag = "ExternalWeatherManager";
    /**
     * Both cursors are rebuilt on every call, so they hold only the result of the most recent
     * request.
     */
    private static MatrixCursor cityWeatherCursor;
    private static MatrixCursor alertCursor;

    /**
     * appendWeatherRow fills its items array in this same order, so adding or moving a column
     * means changing both.
     */
    public String[] weatherColumns = new String[]{
            "cityId",               // 城市ID -99:定位
            "isLocation",           // 是否为定位城市
            "cityName",             // 城市名称
            "district",             // 区
            "isDefault",            // 是否默认城市
            "updateTime",           // 更新时间
            "weatherCode",          // 天气状况码
            "weatherIcon",          // 天气图标
            "temperature",          // 实时温度
            "weather",              // 未来5天天气数据
            "aqi",                  // 空气指数
            "timezone",             // 时区(String)
            "ianaTimezone",             // IANA时区(String)
            "localUpdateTime",      // 本地更新时间
            "temperatureUnit"       // 用户设置的温度单位（0->摄氏度，1->华摄氏度）
    };

    /**
     * getAlertCursor builds its items array in this same order.
     */
    public String[] alertColumns = new String[]{
            "city_id",     //城市ID  -99:定位
            "city_name",    //城市名称
            "alert_list",   //多预警
    };

    /**
     * Only the latest external city stays in the list. Example: the recorded id is 101 and cityId
     * is 202, so area 101 is deleted, 202 is saved, an AddCityEvent is posted and 202 is recorded.
     * If the recorded id already equals cityId, the new AreaInfo is returned without saving or
     * posting.
     */
    private AreaInfo addCity(int cityId, String cityName) {
        AreaInfo addArea = new AreaInfo();
        addArea.cityId = cityId;
        addArea.cityName = cityName;
        addArea.isLocation = false;
        addArea.timestamp = String.valueOf(System.currentTimeMillis());
        addArea.isFootStep = false;
        ProcessPrefer processPrefer = new ProcessPrefer();
        int lastDefaultCityId = processPrefer.getLastExternalCityId();
        if (lastDefaultCityId == cityId) {
            return addArea;
        }
        // -1 means no external city has been recorded yet, so there is nothing to remove.
        if (lastDefaultCityId != -1) {
            AreaInfo oldDefaultArea = MJAreaManager.getAreaByCityId(lastDefaultCityId);
            if (oldDefaultArea != null) {
                MJAreaManager.deleteArea(oldDefaultArea);
            }
        }
        saveArea(addArea);
        Bus.getInstance().post(new AddCityEvent(0, addArea, cityName));
        processPrefer.setLastExternalCityId(cityId);
        return addArea;
    }

    /**
     * A city is added only when it is missing from the list and fewer than nine areas exist. In
     * every other case a temporary AreaInfo carries just the id and location flag for the lookup.
     */
    private AreaInfo resolveAreaInfo(int cityId, String cityName) {
        AreaInfo sourceArea = MJAreaManager.getAreaByCityId(cityId);
        List<AreaInfo> areaList = MJAreaManager.getAllAreas();
        boolean lessThanNine = areaList == null || MJAreaManager.getAllAreas().size() < 9;
        AreaInfo areaInfo = null;
        if (sourceArea == null) {
            if (!lessThanNine) {
                // 城市不在列表中，但已达到9个城市
            } else {
                // 添加城市到列表
                areaInfo = addCity(cityId, cityName);
            }
        }
        // This covers a city already in the list, a full list, and the case where areaInfo is
        // still null for any other reason. Id -99 marks the location city.
        if (null == areaInfo) {
            areaInfo = new AreaInfo();
            areaInfo.cityId = cityId;
            areaInfo.isLocation = cityId == -99;
        }
        return areaInfo;
    }

    private String formatTemperature(int temp) {
        return UNIT_TEMP.getValueStringByCurrentUnitTemp(temp, false);
    }

    /**
     * Matches forecasts by year and day of year in the city's own timezone, so the device's local
     * date does not affect the result. Example: entries for yesterday, today and tomorrow return
     * 1. If no entry matches, 0 is returned, so the forecast starts at the first entry.
     */
    private int findTodayForecastIndex(
            List<ForecastDayList.ForecastDay> forecasts,
            Detail detail) {
        Calendar today = Calendar.getInstance(detail.getTimeZone(), Locale.getDefault());
        int day = today.get(Calendar.DAY_OF_YEAR);
        int year = today.get(Calendar.YEAR);
        Calendar forecast = Calendar.getInstance(detail.getTimeZone(), Locale.getDefault());
        for (int i = 0; i < forecasts.size(); i++) {
            forecast.setTimeInMillis(forecasts.get(i).mPredictDate);
            int t_year = forecast.get(Calendar.YEAR);
            int t_day = forecast.get(Calendar.DAY_OF_YEAR);
            if (year == t_year && day == t_day)
                return i;
        }
        return 0;
    }

    private boolean needsUpdate(long updateTime) {
        Date current = new Date();
        // Cached data becomes stale one hour after its update time. Example: with an update at
        // 10:00, the result turns true after 11:00.
        updateTime = updateTime + 60 * 60 * 1000;
        long currentTime = current.getTime();
        boolean result = updateTime < currentTime;
        MJLogger.d(logTag, "更新时间：" + updateTime + "  现在时间：" + currentTime + " 是否需要更新：" + result);
        return result;
    }

    /**
     * Adds nothing when the weather or its detail is missing. The weather column holds up to five
     * days starting today. Example: if today is index 3 of 6 entries, only indices 3 to 5 are
     * written, which gives three JSON objects.
     */
    private void appendWeatherRow(Weather weather, MatrixCursor cursor) {
        if (null == weather || null == weather.mDetail) {
            return;
        }
        AreaInfo defaultArea = MJAreaManager.getCurrentArea();
        int defaultId = -1;
        if (null != defaultArea) {
            defaultId = defaultArea.cityId;
        }
        Detail detail = weather.mDetail;
        JSONArray forecastJsonArray = new JSONArray();
        ForecastDayList forecastList = detail.mForecastDayList;
        if (null != forecastList) {
            List<ForecastDayList.ForecastDay> dayForecast = forecastList.mForecastDay;
            if (null != dayForecast && dayForecast.size() > 0) {
                int startDayIndex = findTodayForecastIndex(detail.mForecastDayList.mForecastDay, detail);// 得到当前实际日期
                int endIndex = startDayIndex + 5;//一次取5天

                for (int i = startDayIndex; i < endIndex; i++) {
                    if (i >= detail.mForecastDayList.mForecastDay.size()) {
                        continue;
                    }
                    ForecastDayList.ForecastDay day = detail.mForecastDayList.mForecastDay.get(i);
                    if (day == null) {
                        continue;
                    }
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("weatherIconDay", day.mIconDay);
                        jo.put("weatherIconNight", day.mIconNight);
                        jo.put("highTemp", formatTemperature(day.mTemperatureHigh));
                        jo.put("lowTemp", formatTemperature(day.mTemperatureLow));
                        forecastJsonArray.put(jo);
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        // The aqi column is an empty string when there is no AQI data.
        String aqi = "";
        if (null != detail.mAqi) {
            aqi += detail.mAqi.mValue;
        }

        // Values must follow weatherColumns order. Temperatures are formatted in the user's
        // current unit, and the last column reports that unit.
        Object[] items = {
                weather.isLocation() ? -99 : detail.mCityId,//城市ID -99:定位
                weather.isLocation() ? 0 : 1,            //是否为定位城市
                detail.mCityName,                       //城市名称
                detail.mStreetName,                     //区
                detail.mCityId != defaultId ? 1 : 0,    //是否默认城市
                weather.mUpdatetime,                    //更新时间
                detail.mCondition.mCondition,           //天气状况码
                detail.mCondition.mIcon,                //天气图标
                formatTemperature(detail.mCondition.mTemperature),     //实时温度
                forecastJsonArray.toString(),           //未来五天天气数据
                aqi,                                    //空气指数
                detail.mTimeZone,                  //时区
                detail.mIanaTimeZone,  //IANA时区
                weather.mLocalUpdatetime,               //本地更新时间
                SettingCenter.getInstance().getUnitTemp().equals(UNIT_TEMP.FAHENHEIT) ? 1 : 0, //用户设置的温度单位（0->摄氏度，1->华摄氏度）
        };
        cursor.addRow(items);
    }

    /**
     * The default-city broadcast goes out before the area is saved.
     */
    private void saveArea(AreaInfo area) {
        ExternalBroadcastManager.sendDefaultCityBroadcast();
        MJAreaManager.addAreaAndSave(area);
    }

    /**
     * The service receives the requested id under the "city_id" extra, which can be -99 for the
     * location city.
     */
    private void startUpdateService(int cityId) {
        Intent intent = new Intent(AppDelegate.getAppContext(), ExternalWeatherUpdateService.class);
        intent.putExtra("city_id", cityId);
        AppDelegate.getAppContext().startService(intent);
    }

    /**
     * Returns at most one row. If the weather, detail or alert list is missing, the cursor has its
     * columns but no rows.
     */
    public Cursor getAlertCursor() {
        alertCursor = new MatrixCursor(alertColumns);
        AreaInfo areaInfo = MJAreaManager.getLocationArea();
        if (areaInfo == null) {
            areaInfo = MJAreaManager.getCurrentArea();
        }
        Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
        List<AlertList.Alert> alerts;
        if (weather != null
                && weather.mDetail != null
                && weather.mDetail.mAlertList != null
                && weather.mDetail.mAlertList.mAlert != null) {
            JSONArray alertJson = new JSONArray();
            alerts = weather.mDetail.mAlertList.mAlert;
            for (AlertList.Alert alert : alerts) {
                // An alert that fails to serialize is skipped and the others are still written.
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("alert_title", alert.mName);
                    jo.put("alert_content", alert.mContent);
                    jo.put("alert_icon", alert.mIcon);
                    jo.put("alert_icon_desc", alert.mIconDesc);
                    jo.put("alert_id", alert.mId);
                    jo.put("alert_level", alert.mLevel);
                    jo.put("alert_publish_time", alert.mPublishTime);
                    jo.put("alert_relieve_time", alert.mReliveTime);
                    jo.put("alert_publish_sector", alert.mPublishSector);
                    alertJson.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Object[] items = {
                    weather.isLocation() ? -99 : weather.mDetail.mCityId,//城市ID
                    weather.mDetail.mCityName,//城市名称
                    alertJson.toString(),//多预警
            };
            alertCursor.addRow(items);
        }
        return alertCursor;
    }

    /**
     * When extraInput contains "_INSERT_", the text after the marker is the city name to add.
     * Example: "x_INSERT_Paris" gives "Paris". An empty name throws NullPointerException. Any
     * other input only looks up cached weather for cityId.
     */
    public Cursor getWeatherCursor(int cityId, String extraInput) {
        cityWeatherCursor = new MatrixCursor(weatherColumns);
        AreaInfo requestArea;
        if (!TextUtils.isEmpty(extraInput) && extraInput.contains("_INSERT_")) {
            String[] params = extraInput.split("_INSERT_");
            String cityName = params[1];
            if (TextUtils.isEmpty(cityName)) {
                throw new NullPointerException("Acme Search Nimbus : City name should not be null or empty!");
            }
            requestArea = resolveAreaInfo(cityId, cityName);
        } else {
            requestArea = new AreaInfo();
            requestArea.cityId = cityId;
            requestArea.isLocation = cityId == -99;
        }

        // 获取数据
        Weather weather = WeatherProvider.getInstance().getWeather(requestArea);
        // Cached data is returned at once. A refresh started for stale data only updates the
        // cache, and its result appears on a later call.
        if (null != weather && null != weather.mDetail) {
            MJLogger.i("CityIdUpdate", "getWeatherExternalById --> 有天气数据，Acme Provider接口读取缓存");
            appendWeatherRow(weather, cityWeatherCursor);

            if (needsUpdate(weather.mUpdatetime)) {
                startUpdateService(cityId);
            }
            return cityWeatherCursor;
        }

        // With no cached data, the cursor comes back empty either way. A refresh starts only when
        // CtaPrefer allows granted behaviour.
        if (CtaPrefer.getInstance().canUseGrantedBehavior()) {
            MJLogger.i("CityIdUpdate", "getWeatherExternalById --> 天气数据为空，更新Nimbus");
            startUpdateService(cityId);
        }
        return cityWeatherCursor;
    }
}
