/*
 * Asks the AQI rank endpoint with the city id as its only parameter.
 */
package com.dradenix.http.weather;

import com.dradenix.http.weather.entity.CityRankEntity;

/**
 * The national AQI rank of the cities, marking the given one.
 */
public class GetAqiRankRequest extends AqiBaseRequest<CityRankEntity> {

    public GetAqiRankRequest(int cityId) {
        super("rank");
        addKeyValue("city_id", cityId);
    }
}
