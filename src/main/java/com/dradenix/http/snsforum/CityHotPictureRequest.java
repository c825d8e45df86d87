/*
 * Pages through a city's hot pictures with the same paging keys as the channel and promotion
 * lists.
 */
package com.dradenix.http.snsforum;


/**
 * Hot pictures of a city.
 */
public class CityHotPictureRequest extends AbsWaterFallPictureRequest {

    public CityHotPictureRequest(long id, int pageIndex, int pageSize, String pageCursor) {
        super("forum/city/json/hot_picture_list");
        // Here the generic id is sent as city_id.
        addKeyValue("city_id", id);
        addKeyValue("page_past", pageIndex);
        addKeyValue("page_length", pageSize);
        addKeyValue("page_cursor", pageCursor);
    }
}
