/*
 * Serializable holder that pairs a province's id and name with its list of cities, each city
 * carrying a name and an internal id string.
 */
package com.dradenix.areamanagement.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 省份及其对应的城市列表
 */
public class ProvinceCityInfo implements Serializable {
    private static final String TAG = ProvinceCityInfo.class.getSimpleName();
    public int provinceId;
    public String provinceName;
    public ArrayList<City> cities;

    public static class City implements Serializable {
        public String name;
        public String internalId;
    }

    public void logInfo() {
    }
}
