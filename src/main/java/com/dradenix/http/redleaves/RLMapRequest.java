/*
 * Three constructors send the type alone, with a city, or with a point.
 */
package com.dradenix.http.redleaves;

import com.dradenix.http.redleaves.entity.RLMapResponse;

/**
 * Leaf map: type 0 the dyeing pictures, 1 the spots around a city or a point, 2 the forecast map.
 */
public class RLMapRequest extends RLBaseRequest<RLMapResponse> {
    public RLMapRequest(int type) {
        super("map");
        addKeyValue("type", type);
    }

    /**
     * Chains to the one-argument constructor, so type is always sent first.
     */
    public RLMapRequest(int type, int cityId) {
        this(type);
        addKeyValue("city_id", cityId);
    }

    /**
     * Use this form with type 1 to list the spots around a point.
     */
    public RLMapRequest(int type, double lon, double lat) {
        this(type);
        addKeyValue("lon", lon);
        addKeyValue("lat", lat);
    }
}
