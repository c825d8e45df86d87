/*
 * Asks for a page of a city's photographer ranking, paged by length and cursor with no page index.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.CityRankResult;

/**
 * Ranking of a city's photographers.
 */
public class CityRankRequest extends BaseNewLiveRequest<CityRankResult> {

    /**
     * cityId is an int here, while the city admin requests take a long.
     */
    public CityRankRequest(int cityId, int pageLength, String pageCursor) {
        super("forum/rank/json/city_rank");
        addKeyValue("city_id", cityId);
        addKeyValue("page_length", pageLength);
        addKeyValue("page_cursor", pageCursor);
    }
}
