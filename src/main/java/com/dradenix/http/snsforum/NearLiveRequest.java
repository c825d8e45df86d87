/*
 * Pages pictures around a point by cursor, sending the city, the coordinates, a type and the sort
 * order together.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.NearLiveResult;

/**
 * Pictures near a place, newest first (sort 0) or nearest first (sort 1).
 */
public class NearLiveRequest extends BaseNewLiveRequest<NearLiveResult> {

    public NearLiveRequest(int cityId, double latitude, double longitude, int type, int pageLength, String pageCursor, int sortType) {
        super("forum/picture/json/near_picture_list");
        addKeyValue("city_id", cityId);
        addKeyValue("latitude", latitude);
        addKeyValue("longitude", longitude);
        addKeyValue("type", type);
        addKeyValue("page_length", pageLength);
        addKeyValue("page_cursor", pageCursor);
        // sortType is sent as it is, and values other than 0 and 1 are not checked here.
        addKeyValue("sort_type", sortType);
    }
}
