/*
 * Holds a read-only road name and distance; AmapSyncReGeoResultParser copies one of these per
 * road.
 */
package com.dradenix.location.geo;

/**
 * 逆地理编码结果中的道路及其与坐标点的距离（米）
 */
public class MJReGeoCodeRoad {
    private String name;
    private float distance;

    public MJReGeoCodeRoad(String name, float distance) {
        this.name = name;
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public float getDistance() {
        return distance;
    }
}
