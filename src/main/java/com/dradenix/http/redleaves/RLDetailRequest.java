/*
 * Asks for one spot by id, with city and position, and gets back RLDetailResponse.
 */
package com.dradenix.http.redleaves;

import com.dradenix.http.redleaves.entity.RLDetailResponse;

/**
 * One spot; the position gives its distance.
 */
public class RLDetailRequest extends RLBaseRequest<RLDetailResponse> {
    public RLDetailRequest(long attractionId, int cityId, double lon, double lat) {
        super("detail");
        addKeyValue("attraction_id", attractionId);
        addKeyValue("city_id", cityId);
        addKeyValue("lon", lon);
        addKeyValue("lat", lat);
    }
}
