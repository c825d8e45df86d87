/*
 * Describes a read-only circle that MJPoiSearch passes to the source search. A null center makes
 * MJPoiSearch ignore the whole bound.
 */
package com.dradenix.location.poi;

import com.dradenix.location.geo.MJLatLonPoint;

/**
 * 圆形搜索范围：中心点及半径（米）
 */
public class MJSearchBound {
    private MJLatLonPoint center;
    private int radius;

    public MJSearchBound(MJLatLonPoint center, int radius) {
        this.center = center;
        this.radius = radius;
    }

    public MJLatLonPoint getCenter() {
        return center;
    }

    public int getRadius() {
        return radius;
    }
}
