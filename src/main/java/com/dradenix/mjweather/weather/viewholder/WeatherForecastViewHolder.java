/*
 * Row holder that pairs the multi-day forecast card with its view control and relies on the
 * generic binding.
 */
package com.dradenix.mjweather.weather.viewholder;

import com.dradenix.mjweather.weather.control.WeatherForecastViewControl;
import com.dradenix.mjweather.weather.entity.ForecastDaysCard;

public class WeatherForecastViewHolder extends BaseWeatherViewHolder<ForecastDaysCard, WeatherForecastViewControl> {

    public WeatherForecastViewHolder(WeatherForecastViewControl viewControl) {
        super(viewControl);
    }
}
