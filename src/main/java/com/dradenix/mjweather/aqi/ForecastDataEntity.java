/*
 * Pairs the daily trend-forecast list with the hourly trend list from an AQI detail result; the
 * constructor stores both references as given.
 */
package com.dradenix.mjweather.aqi;

import com.dradenix.http.weather.entity.AqiDetailEntity;

import java.util.List;

public class ForecastDataEntity {
    public List<AqiDetailEntity.ResultBean.TrendForecastBean> trendForecasts;
    public List<AqiDetailEntity.ResultBean.TrendHourBean> trendHours;

    public ForecastDataEntity(List<AqiDetailEntity.ResultBean.TrendForecastBean> trendForecasts, List<AqiDetailEntity.ResultBean.TrendHourBean> trendHours) {
        this.trendForecasts = trendForecasts;
        this.trendHours = trendHours;
    }
}
