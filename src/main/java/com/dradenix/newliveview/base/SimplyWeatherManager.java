/*
 * Turns the weather the app already holds for a city into a SimplyWeather and hands it to a
 * callback. It does this synchronously on the caller's thread, with no network request. One shared
 * instance serves every caller.
 */
package com.dradenix.newliveview.base;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.weatherprovider.data.Condition;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

/**
 * The current weather of a city in the few values a photo is published with, read from the
 * weather the app already holds for that city.
 */
public class SimplyWeatherManager {

    /**
     * Created eagerly when the class loads; the class keeps no state, so the single instance has
     * nothing to keep in step.
     */
    private static final SimplyWeatherManager INSTANCE = new SimplyWeatherManager();

    public static SimplyWeatherManager getInstance() {
        return INSTANCE;
    }

    /** Answers the city's weather, or onFail when the app holds none for it. */
    public void requestWeather(AreaInfo areaInfo, OnGainWeatherCallback callback) {
        // A null area is treated the same as a city the app holds no weather for.
        Weather weather = areaInfo == null ? null : WeatherProvider.getInstance().getWeather(areaInfo);
        // A missing weather, detail or condition at any level gives onFail; onSuccess then never
        // runs for that call.
        if (weather == null || weather.mDetail == null || weather.mDetail.mCondition == null) {
            callback.onFail();
            return;
        }
        Condition condition = weather.mDetail.mCondition;
        SimplyWeather simply = new SimplyWeather();
        simply.icon = condition.mIcon;
        simply.condition = condition.mCondition;
        // The condition string fills both fields unchanged.
        simply.conditionText = condition.mCondition;
        simply.temperature = condition.mTemperature;
        simply.temperatureText = String.valueOf(condition.mTemperature);
        simply.windLevel = condition.mWindLevel;
        // The wind direction is joined with the level and a fixed suffix, e.g. direction "N" and
        // level 3 give "N3" plus the suffix; without a direction the text is empty.
        simply.windText = condition.mWindDir == null ? "" : condition.mWindDir + condition.mWindLevel + "级";
        // Without AQI data, aqi stays 0 and aqiText stays null.
        if (weather.mDetail.mAqi != null) {
            simply.aqi = weather.mDetail.mAqi.mValue;
            simply.aqiText = weather.mDetail.mAqi.mDescription;
        }
        callback.onSuccess(simply);
    }

    public interface OnGainWeatherCallback {
        void onSuccess(SimplyWeather simplyWeather);

        void onFail();
    }

    public static class SimplyWeather {
        public int icon;
        public String condition;
        public String conditionText;
        public int temperature;
        public String temperatureText;
        public int windLevel;
        public String windText;
        public int aqi;
        public String aqiText;
    }
}
