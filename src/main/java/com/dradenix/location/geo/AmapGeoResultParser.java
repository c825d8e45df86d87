/*
 * Converts an AMap geocode result into an MJGeoCodeResult. The echoed query is rebuilt from its
 * name and city, and each returned address becomes an MJGeoCodeAddress with its own coordinate
 * object.
 */
package com.dradenix.location.geo;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德地理编码结果；null 结果得到 null
 */
public class AmapGeoResultParser implements IGeoResultParser<GeocodeResult> {
    @Override
    public MJGeoCodeResult parse(GeocodeResult result) {
        if (result == null) {
            return null;
        }
        // Stays null when the result carries no query, so callers must check getQuery before using
        // it.
        MJGeoCodeQuery query = null;
        if (result.getGeocodeQuery() != null) {
            query = new MJGeoCodeQuery(result.getGeocodeQuery().getLocationName(), result.getGeocodeQuery().getCity());
        }
        List<MJGeoCodeAddress> list = new ArrayList<>();
        // A missing address list yields an empty list rather than null.
        if (result.getGeocodeAddressList() != null) {
            for (GeocodeAddress address : result.getGeocodeAddressList()) {
                LatLonPoint point = address.getLatLonPoint();
                // An address without a coordinate keeps a null point instead of failing.
                list.add(new MJGeoCodeAddress(address.getFormatAddress(), address.getCity(), address.getAdcode(),
                        point == null ? null : new MJLatLonPoint(point.getLatitude(), point.getLongitude())));
            }
        }
        return new MJGeoCodeResult(query, list);
    }
}
