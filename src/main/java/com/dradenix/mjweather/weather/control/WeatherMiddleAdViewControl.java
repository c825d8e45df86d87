/*
 * Ad card controller fixed to the front-page middle slot. Setting adPosition here lets
 * onBindViewData create its ad view.
 */
package com.dradenix.mjweather.weather.control;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;

public class WeatherMiddleAdViewControl extends WeatherAdViewControl {
    public WeatherMiddleAdViewControl(Context context) {
        super(context);
        adPosition = AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_MIDDLE;
    }
}
