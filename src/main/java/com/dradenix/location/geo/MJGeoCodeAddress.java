/*
 * Holds one geocoded address, read-only through its getters: the formatted text, city, area code
 * and coordinate, as filled in by the result parsers.
 */
package com.dradenix.location.geo;

/**
 * 地理编码得到的地址及其坐标
 */
public class MJGeoCodeAddress {
    private String formatAddress;
    private String city;
    private String adCode;
    /**
     * Null when the source gave no coordinate for this address.
     */
    private MJLatLonPoint latLonPoint;

    public MJGeoCodeAddress(String formatAddress, String city, String adCode, MJLatLonPoint latLonPoint) {
        this.formatAddress = formatAddress;
        this.city = city;
        this.adCode = adCode;
        this.latLonPoint = latLonPoint;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCity() {
        return city;
    }

    public String getAdCode() {
        return adCode;
    }

    public MJLatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
