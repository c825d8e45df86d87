package com.dradenix.weatherprovider.listener;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.weatherprovider.data.Weather;

/**
 * 定位和天气更新接口
 */
public interface LocationUpdateListener {

    /**
     * 定位成功后回调
     */
    void onLocationSuccess(MJLocation location);

    /**
     * 访问接口完成后回调
     */
    void onWeatherUpdate(AreaInfo areaInfo, Weather weather);

    /**
     * 定位失败后回调
     */
    void onLocationFail(MJLocation location);

}
