/*
 * Maps an AMap reverse-geocode address field by field into an MJReGeoCodeAddress, copying each
 * nearby road's name and distance into an MJReGeoCodeRoad. It is used directly for synchronous
 * lookups and by AmapReGeoResultParser for asynchronous ones.
 */
package com.dradenix.location.geo;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeRoad;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德逆地理编码地址；null 地址得到 null
 */
public class AmapSyncReGeoResultParser implements ISyncReGeoResultParser<RegeocodeAddress> {
    @Override
    public MJReGeoCodeAddress parse(RegeocodeAddress address) {
        if (address == null) {
            return null;
        }
        List<MJReGeoCodeRoad> roads = new ArrayList<>();
        // A missing road list gives an empty roads list rather than null.
        if (address.getRoads() != null) {
            for (RegeocodeRoad road : address.getRoads()) {
                roads.add(new MJReGeoCodeRoad(road.getName(), road.getDistance()));
            }
        }
        return new MJReGeoCodeAddress(address.getFormatAddress(), address.getProvince(), address.getCity(),
                address.getCityCode(), address.getDistrict(), address.getAdCode(), address.getTownship(), roads);
    }
}
