/*
 * Parses the getAqiPage answer: result holds one ResultBean per city, and each bean carries its
 * current AQI with the pollutant detail in AqiBean, plus the hourly and daily trend lists and the
 * stations.
 */
package com.dradenix.http.weather.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Answer of aqi/json/getAqiPage: for the city and its neighbours the current AQI, and for the city
 * the hourly trend, the coming days and its monitoring stations.
 */
public class AqiDetailEntity extends MJBaseRespRc {
    public long update_timestamp;
    public String aqi_alert;
    public List<ResultBean> result;

    /**
     * The lists are read per entry and may be absent from an answer, which leaves that field null.
     */
    public static class ResultBean {
        public CityAqiBean city_aqi;
        public List<TrendForecastBean> trend_forecast;
        public List<TrendHourBean> trend_hour;
        public List<PointListBean> point_list;

        /**
         * Holds both the current value and the average one, each with its own colour level and
         * level text.
         */
        public static class CityAqiBean {
            public int city_id;
            public String name;
            public long public_time;
            public int value;
            public int colour_level;
            public String level;
            public int rank;
            public int total;
            public String rank_desc;
            public String nearby;
            public double latitude;
            public double longitude;
            public boolean isLocation;
            public AqiBean aqi;
            public int averageValue;
            public int averageColourLevel;
            public String averageLevel;
        }

        /**
         * Forecast and hourly trend points share one shape: a time, a value, a colour level and a
         * level text.
         */
        public static class TrendForecastBean {
            public long time;
            public int value;
            public int colour_level;
            public String level;
        }

        public static class TrendHourBean {
            public long time;
            public int value;
            public int colour_level;
            public String level;
        }

        public static class PointListBean {
            public String name;
            public int value;
            public int colour_level;
            public String level;
            public double lat;
            public double lng;
            public String distance;
        }
    }
}
