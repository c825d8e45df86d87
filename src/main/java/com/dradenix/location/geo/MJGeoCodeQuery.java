/*
 * Holds a read-only location name and city, which parsers turn into a source query or rebuild from
 * a source result.
 */
package com.dradenix.location.geo;

/**
 * 地理编码查询条件：地址名称及所在城市
 */
public class MJGeoCodeQuery {
    private String locationName;
    private String city;

    public MJGeoCodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCity() {
        return city;
    }
}
