/*
 * Pairs the geocode query with the addresses found; the query may be null when the source omitted
 * it.
 */
package com.dradenix.location.geo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地理编码结果
 */
public class MJGeoCodeResult {
    private MJGeoCodeQuery query;
    private List<MJGeoCodeAddress> geoCodeAddressList = new ArrayList<>();

    public MJGeoCodeResult(MJGeoCodeQuery query, List<MJGeoCodeAddress> geoCodeAddressList) {
        this.query = query;
        // A null list keeps the empty default, so getGeoCodeAddressList never returns null. A
        // non-null list is stored as the same object.
        if (geoCodeAddressList != null) {
            this.geoCodeAddressList = geoCodeAddressList;
        }
    }

    public MJGeoCodeQuery getQuery() {
        return query;
    }

    public List<MJGeoCodeAddress> getGeoCodeAddressList() {
        return geoCodeAddressList;
    }
}
