/*
 * Posts city, position, source type, scope, page size and cursor to the scenes path; the reply is
 * RLSceneResponse with the next cursor.
 */
package com.dradenix.http.redleaves;

import com.dradenix.http.redleaves.entity.RLSceneResponse;

/**
 * A page of spots from the cursor on.
 */
public class RLSceneRequest extends RLBaseRequest<RLSceneResponse> {
    /**
     * Pass the page_cursor from the previous RLSceneResponse to get the next page.
     */
    public RLSceneRequest(int cityId, double lon, double lat, int sourceType, int scope, int pageSize, String pageCursor) {
        super("scenes");
        addKeyValue("city_id", cityId);
        addKeyValue("lon", lon);
        addKeyValue("lat", lat);
        addKeyValue("source_type", sourceType);
        addKeyValue("scope", scope);
        addKeyValue("page_size", pageSize);
        addKeyValue("page_cursor", pageCursor);
    }
}
