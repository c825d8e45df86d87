/*
 * Holds one read-only input tip that MJInputTips builds from the source tip: name, district, area
 * code, address and coordinate.
 */
package com.dradenix.location.poi;

import com.dradenix.location.geo.MJLatLonPoint;

/**
 * 输入提示
 */
public class MJTip {
    private String name;
    private String district;
    private String adCode;
    private String address;
    /**
     * Null when the source tip had no point.
     */
    private MJLatLonPoint point;

    public MJTip(String name, String district, String adCode, String address, MJLatLonPoint point) {
        this.name = name;
        this.district = district;
        this.adCode = adCode;
        this.address = address;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public MJLatLonPoint getPoint() {
        return point;
    }
}
