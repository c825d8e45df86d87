/*
 * Row holder pairing the weather service card with its view control, using the generic binding
 * unchanged.
 */
package com.dradenix.mjweather.weather.viewholder;

import com.dradenix.card.card.WeatherServiceCard;
import com.dradenix.mjweather.weather.control.WeatherServiceCardViewControl;

public class WeatherServiceCardViewHolder extends BaseWeatherViewHolder<WeatherServiceCard, WeatherServiceCardViewControl> {


    public WeatherServiceCardViewHolder(WeatherServiceCardViewControl viewControl) {
        super(viewControl);
    }

}
