/*
 * Pages through a city's newest pictures; only the path differs from CityHotPictureRequest.
 */
package com.dradenix.http.snsforum;


/**
 * Newest pictures of a city.
 */
public class CityNewPictureRequest extends AbsWaterFallPictureRequest {

    public CityNewPictureRequest(long id, int pageIndex, int pageSize, String pageCursor) {
        super("forum/city/json/new_picture_list");
        // id becomes city_id and pageIndex becomes page_past.
        addKeyValue("city_id", id);
        addKeyValue("page_past", pageIndex);
        addKeyValue("page_length", pageSize);
        addKeyValue("page_cursor", pageCursor);
    }
}
