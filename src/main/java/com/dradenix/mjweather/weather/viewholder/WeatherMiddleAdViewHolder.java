/*
 * Middle-slot ad row holder; binding is inherited from BaseWeatherAdViewHolder.
 */
package com.dradenix.mjweather.weather.viewholder;

import com.dradenix.mjweather.weather.control.WeatherAdViewControl;

public class WeatherMiddleAdViewHolder extends BaseWeatherAdViewHolder {

    public WeatherMiddleAdViewHolder(WeatherAdViewControl viewControl) {
        super(viewControl);
    }

}
