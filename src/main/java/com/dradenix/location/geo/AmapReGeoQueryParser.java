/*
 * Builds an AMap reverse-geocode query from the point and search radius. The coordinate is always
 * marked as AMap type, so the point must already be in that system.
 */
package com.dradenix.location.geo;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;

/**
 * 高德逆地理编码查询条件，坐标为高德坐标
 */
public class AmapReGeoQueryParser implements IReGeoQueryParser<RegeocodeQuery> {
    @Override
    public RegeocodeQuery parse(MJReGeoCodeQuery query) {
        MJLatLonPoint point = query.getPoint();
        // The query's point must be set; a null point fails here.
        return new RegeocodeQuery(new LatLonPoint(point.getLat(), point.getLng()), query.getRadius(), GeocodeSearch.AMAP);
    }
}
