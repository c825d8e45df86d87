/*
 * Pairs the reverse-geocode query with the address found; either may be null when the source
 * omitted it.
 */
package com.dradenix.location.geo;

/**
 * 逆地理编码结果：查询条件与查到的地址
 */
public class MJReGeoCodeResult {
    private MJReGeoCodeQuery query;
    private MJReGeoCodeAddress address;

    public MJReGeoCodeResult(MJReGeoCodeQuery query, MJReGeoCodeAddress address) {
        this.query = query;
        this.address = address;
    }

    public MJReGeoCodeQuery getQuery() {
        return query;
    }

    public MJReGeoCodeAddress getAddress() {
        return address;
    }

    /**
     * Returns the same address object as getAddress.
     */
    public MJReGeoCodeAddress getReGeoCodeAddress() {
        return address;
    }
}
