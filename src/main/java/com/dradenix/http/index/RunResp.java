/*
 * Response entity for the running page: a recent and a today description, hourly forecasts
 * carrying weather, air quality, a grade and a formatted time, and daily forecasts holding only a
 * publish time and a grade.
 */
package com.dradenix.http.index;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class RunResp extends MJBaseRespRc {

    public String recentDesc;
    public String todayDesc;
    public List<HourForecastsBean> hourForecasts;
    public List<DailyForecastsBean> dailyForecasts;

    public static class HourForecastsBean {

        public int wspd;
        public int temp;
        public String formatTime;
        public int grade;
        public long pubTime;
        public int hum;
        public int cityId;
        public String desc;
        public String aqiDesc;
        public int type;
        public int aqi;
    }

    public static class DailyForecastsBean {

        public long pubTime;
        public int grade;
    }
}
