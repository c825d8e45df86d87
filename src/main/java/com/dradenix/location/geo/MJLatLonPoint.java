/*
 * Holds a read-only latitude and longitude pair passed between the common geo types and the
 * source's own point type.
 */
package com.dradenix.location.geo;

/**
 * 经纬度坐标点
 */
public class MJLatLonPoint {
    private double lat;
    private double lng;

    public MJLatLonPoint(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
