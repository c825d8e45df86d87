/*
 * Holds a read-only point and radius. AmapReGeoQueryParser passes both to the source and needs the
 * point to be non-null.
 */
package com.dradenix.location.geo;

/**
 * 逆地理编码查询条件：坐标点及查找范围（米）
 */
public class MJReGeoCodeQuery {
    private MJLatLonPoint point;
    private float radius;

    public MJReGeoCodeQuery(MJLatLonPoint point, float radius) {
        this.point = point;
        this.radius = radius;
    }

    public MJLatLonPoint getPoint() {
        return point;
    }

    public float getRadius() {
        return radius;
    }
}
