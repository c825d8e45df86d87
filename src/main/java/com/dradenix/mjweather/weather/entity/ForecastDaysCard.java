/*
 * Holds one city's daily and hourly forecast lists, with its time zone and sunrise and sunset
 * values, as a card for the weather list.
 */
package com.dradenix.mjweather.weather.entity;

import com.dradenix.http.fdsapi.entity.cards.BaseCard;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.ForecastHourList;

import java.util.TimeZone;

public class ForecastDaysCard extends BaseCard{
    public ForecastDayList forecastDayList;
    public ForecastHourList forecastHourList;
    public int cityId;
    public TimeZone timeZone;
    public long sunSet;
    public long sunRise;
}
