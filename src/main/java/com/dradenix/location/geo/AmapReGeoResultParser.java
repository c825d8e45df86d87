/*
 * Converts an AMap reverse-geocode result into an MJReGeoCodeResult by rebuilding the echoed
 * query. The address itself is delegated to AmapSyncReGeoResultParser, so the sync and async paths
 * map addresses the same way.
 */
package com.dradenix.location.geo;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 高德逆地理编码结果；null 结果得到 null
 */
public class AmapReGeoResultParser implements IReGeoResultParser<RegeocodeResult> {
    @Override
    public MJReGeoCodeResult parse(RegeocodeResult result) {
        if (result == null) {
            return null;
        }
        MJReGeoCodeQuery query = null;
        RegeocodeQuery amapQuery = result.getRegeocodeQuery();
        // The query is rebuilt only when both it and its point exist; otherwise the result's query
        // is null.
        if (amapQuery != null && amapQuery.getPoint() != null) {
            LatLonPoint point = amapQuery.getPoint();
            query = new MJReGeoCodeQuery(new MJLatLonPoint(point.getLatitude(), point.getLongitude()), amapQuery.getRadius());
        }
        // A null address inside the result becomes a null address, not an empty one.
        return new MJReGeoCodeResult(query, new AmapSyncReGeoResultParser().parse(result.getRegeocodeAddress()));
    }
}
