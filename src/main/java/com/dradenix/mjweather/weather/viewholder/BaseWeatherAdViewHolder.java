/*
 * Weather ad-card row holder that binds ads from a shared position-to-view map through its
 * control.
 */
package com.dradenix.mjweather.weather.viewholder;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.view.CommonAdView;
import com.dradenix.mjweather.weather.control.WeatherAdViewControl;
import com.dradenix.mjweather.weather.entity.WeatherAdCard;

import java.util.Map;

public abstract class BaseWeatherAdViewHolder extends BaseWeatherViewHolder<WeatherAdCard, WeatherAdViewControl>{

    public BaseWeatherAdViewHolder(WeatherAdViewControl viewControl) {
        super(viewControl);
    }

    /**
     * The position is set before binding, which is the reverse of the order bindData uses.
     */
    public void bindAd(Map<AdCommonInterface.AdPosition, CommonAdView> adShowMap,WeatherAdCard data, int position) {
        control.setPosition(position);
        control.bindAdFromMap(adShowMap,data);
    }
}
