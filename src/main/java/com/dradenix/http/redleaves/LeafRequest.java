/*
 * Posts city, position, page, page size, source type and cursor to the home path; the reply is
 * parsed into LeafResult.
 */
package com.dradenix.http.redleaves;

import com.dradenix.http.redleaves.entity.LeafResult;

/**
 * 红叶首页 of a city: its leaf state and best viewing time; -11111 for an unknown position.
 */
public class LeafRequest extends RLBaseRequest<LeafResult> {
    public LeafRequest(int cityId, double lon, double lat, int page, int pageSize, int sourceType, String pageCursor) {
        super("home");
        addKeyValue("city_id", cityId);
        // Longitude is added before latitude, like the other leaf requests.
        addKeyValue("lon", lon);
        addKeyValue("lat", lat);
        addKeyValue("page", page);
        addKeyValue("page_size", pageSize);
        addKeyValue("source_type", sourceType);
        addKeyValue("page_cursor", pageCursor);
    }
}
