/*
 * Bottom-slot ad row holder; all binding comes from BaseWeatherAdViewHolder.
 */
package com.dradenix.mjweather.weather.viewholder;

import com.dradenix.mjweather.weather.control.WeatherAdViewControl;

public class WeatherBottomAdViewHolder extends BaseWeatherAdViewHolder {

    public WeatherBottomAdViewHolder(WeatherAdViewControl viewControl) {
        super(viewControl);
    }
}
