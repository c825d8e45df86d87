/*
 * EventBus event that WeatherRecyclerAdapter posts when it binds the current area's page, carrying
 * that area.
 */
package com.dradenix.mjweather.weather.avatar;

import androidx.annotation.Keep;

import com.dradenix.common.area.AreaInfo;

@Keep
public class AvatarCurrentCityChangeEvent {

    public AreaInfo mAreaInfo;

    public AvatarCurrentCityChangeEvent(AreaInfo info) {
        this.mAreaInfo = info;
    }
}
