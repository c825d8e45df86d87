/*
 * Row holder pairing the index card with its view control; binding is inherited unchanged.
 */
package com.dradenix.mjweather.weather.viewholder;

import com.dradenix.mjweather.weather.control.WeatherIndexViewControl;
import com.dradenix.mjweather.weather.entity.IndexCard;

public class WeatherIndexViewHolder extends BaseWeatherViewHolder<IndexCard, WeatherIndexViewControl> {

    public WeatherIndexViewHolder(WeatherIndexViewControl viewControl) {
        super(viewControl);
    }
}
