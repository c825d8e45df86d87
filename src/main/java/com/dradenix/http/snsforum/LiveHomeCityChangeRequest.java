/*
 * Asks for the next batch of hot cities with only a cursor, so no page size is chosen here.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.CityChangeResult;

/**
 * The next cities of the photo home's hot-city card.
 */
public class LiveHomeCityChangeRequest extends BaseNewLiveRequest<CityChangeResult> {

    public LiveHomeCityChangeRequest(String pageCursor) {
        super("forum/home/json/city_change");
        addKeyValue("page_cursor", pageCursor);
    }
}
