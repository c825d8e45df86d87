/*
 * Parses the rank answer; each entry carries two flags of different types, is_located as a boolean
 * and is_currentCity as an int.
 */
package com.dradenix.http.weather.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Answer of aqi/json/rank: the cities ordered by their AQI.
 */
public class CityRankEntity extends MJBaseRespRc {
    public List<ResultBean> result;

    public static class ResultBean {
        public int city_id;
        public String city_name;
        public String province_name;
        public int aqi;
        public int colour_level;
        public int rank;
        public boolean is_located;
        public int is_currentCity;
    }
}
