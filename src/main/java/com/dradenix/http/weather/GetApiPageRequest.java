/*
 * Asks getAqiPage for one city; latitude and longitude are strings sent as given, with no parsing
 * or range check.
 */
package com.dradenix.http.weather;

import com.dradenix.http.weather.entity.AqiDetailEntity;

/**
 * The AQI page of a city; latitude and longitude place the stations nearest to the user.
 */
public class GetApiPageRequest extends AqiBaseRequest<AqiDetailEntity> {

    public GetApiPageRequest(int cityId, String latitude, String longitude) {
        super("getAqiPage");
        addKeyValue("city_id", cityId);
        addKeyValue("lat", latitude);
        addKeyValue("lon", longitude);
    }
}
