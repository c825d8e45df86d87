/*
 * Asks correct/rank for one page of ranked users; page and size pick the slice, and parentCityId
 * is sent as pcity_id.
 */
package com.dradenix.http.wcr;

/**
 * One page of the contribution rank of a city's users.
 */
public class WeatherCorrectRankRequest extends WcrBaseRequest<WeatherCorrectRankResp> {

    public WeatherCorrectRankRequest(int parentCityId, int cityId, int page, int size) {
        super("correct/rank");
        addKeyValue("pcity_id", parentCityId);
        addKeyValue("city_id", cityId);
        addKeyValue("page", page);
        addKeyValue("size", size);
    }
}
