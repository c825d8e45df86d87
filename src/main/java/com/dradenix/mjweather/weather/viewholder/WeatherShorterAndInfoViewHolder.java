/*
 * Row holder pairing the main weather card with its short-term and info view control; binding is
 * inherited.
 */
package com.dradenix.mjweather.weather.viewholder;

import com.dradenix.mjweather.weather.control.WeatherShorterAndInfoViewControl;
import com.dradenix.mjweather.weather.entity.MainWeatherCard;

public class WeatherShorterAndInfoViewHolder extends BaseWeatherViewHolder<MainWeatherCard, WeatherShorterAndInfoViewControl> {

    public WeatherShorterAndInfoViewHolder(WeatherShorterAndInfoViewControl viewControl) {
        super(viewControl);
    }
}
