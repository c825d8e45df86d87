/*
 * Describes one read-only point of interest that MJPoiSearch builds from the source's item:
 * identifier, title, snippet, province, city and region names, address and coordinate.
 */
package com.dradenix.location.poi;

import com.dradenix.location.geo.MJLatLonPoint;

/**
 * 兴趣点
 */
public class MJPoiItem {
    private String poiId;
    private String title;
    private String snippet;
    private String provinceName;
    private String cityName;
    /**
     * MJPoiSearch fills this from the source item's AdName.
     */
    private String regionName;
    private String address;
    /**
     * Null when the source item had no coordinate.
     */
    private MJLatLonPoint latLonPoint;

    public MJPoiItem(String poiId, String title, String snippet, String provinceName, String cityName,
                     String regionName, String address, MJLatLonPoint latLonPoint) {
        this.poiId = poiId;
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.regionName = regionName;
        this.address = address;
        this.latLonPoint = latLonPoint;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getAddress() {
        return address;
    }

    public MJLatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
