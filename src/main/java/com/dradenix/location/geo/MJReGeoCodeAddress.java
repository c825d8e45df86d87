/*
 * Holds a read-only structured address from reverse geocoding: the formatted text, administrative
 * levels from province down to township, city and area codes, and nearby roads.
 * AmapSyncReGeoResultParser fills it straight from the source's address.
 */
package com.dradenix.location.geo;

import java.util.ArrayList;
import java.util.List;

/**
 * 逆地理编码得到的结构化地址
 */
public class MJReGeoCodeAddress {
    private String formatAddress;
    private String province;
    private String city;
    private String cityCode;
    private String district;
    private String adCode;
    private String township;
    private List<MJReGeoCodeRoad> roads = new ArrayList<>();

    public MJReGeoCodeAddress(String formatAddress, String province, String city, String cityCode,
                              String district, String adCode, String township, List<MJReGeoCodeRoad> roads) {
        this.formatAddress = formatAddress;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.adCode = adCode;
        this.township = township;
        // A null road list keeps the empty default, so getRoads never returns null. A given list
        // is stored as the same object, so later changes to it show through.
        if (roads != null) {
            this.roads = roads;
        }
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getTownship() {
        return township;
    }

    public List<MJReGeoCodeRoad> getRoads() {
        return roads;
    }
}
