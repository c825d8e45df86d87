/*
 * Parses the getAqiPointMap answer: each point has an id, names, a value with its colour level,
 * lat and lng, and its pollutants as AqiBean.
 */
package com.dradenix.http.weather.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Answer of aqi/json/getAqiPointMap: the stations or cities around a point at a zoom level.
 */
public class AqiPointMapEntity extends MJBaseRespRc {
    public long update_timestamp;
    public List<ResultBean> result;

    public static class ResultBean {
        public int id;
        public String name;
        public String city_name;
        public int value;
        public int colour_level;
        public double lat;
        public double lng;
        public AqiBean detail;
    }
}
