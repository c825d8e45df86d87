/*
 * Searches the spots by keyword, city, position, source type and scope, paging by number and size,
 * unlike RLSceneRequest, which pages by cursor.
 */
package com.dradenix.http.redleaves;

import com.dradenix.http.redleaves.entity.RLSearchResponse;

/**
 * Spots by name (an empty keyword lists them all): sourceType 2 the country list, 0 nearby;
 * scope 1 the spots of the city, 2 those around it, -1 any.
 */
public class RLSearchRequest extends RLBaseRequest<RLSearchResponse> {
    public RLSearchRequest(int cityId, String keyword, int sourceType, double lon, double lat, int scope, int page, int pageSize) {
        super("search");
        addKeyValue("city_id", cityId);
        // The keyword is sent as given, with no trimming here.
        addKeyValue("keyword", keyword);
        addKeyValue("source_type", sourceType);
        addKeyValue("lon", lon);
        addKeyValue("lat", lat);
        addKeyValue("scope", scope);
        addKeyValue("page", page);
        addKeyValue("page_size", pageSize);
    }
}
