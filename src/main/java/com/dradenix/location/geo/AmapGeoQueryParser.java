/*
 * Turns an MJGeoCodeQuery into an AMap GeocodeQuery, passing the location name and city through
 * unchanged.
 */
package com.dradenix.location.geo;

import com.amap.api.services.geocoder.GeocodeQuery;

/**
 * 高德地理编码查询条件
 */
public class AmapGeoQueryParser implements IGeoQueryParser<GeocodeQuery> {
    @Override
    public GeocodeQuery parse(MJGeoCodeQuery query) {
        return new GeocodeQuery(query.getLocationName(), query.getCity());
    }
}
