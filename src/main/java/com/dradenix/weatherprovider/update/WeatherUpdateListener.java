/*
 * Callback contract for weather update outcomes: a new weather object, a new location, or a
 * failure with its Result code.
 */
package com.dradenix.weatherprovider.update;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.weatherprovider.data.Weather;

public interface WeatherUpdateListener {
    void onWeatherUpdated(AreaInfo areaInfo, Weather weather);

    void onLocationUpdated(AreaInfo areaInfo, MJLocation location);

    void onUpdateFailed(AreaInfo areaInfo, Result result);
}
