/*
 * Asks tide/detail with the same four parameters as the brief request; the answer stays a string
 * for the caller to parse.
 */
package com.dradenix.http.weather;

import com.dradenix.requestcore.MJToStringRequest;

/**
 * The day's tide curve, highs and lows and moon of the ports near the city; the answer is read as
 * JSON text.
 */
public class TideDetailInfoRequest extends MJToStringRequest {

    /**
     * Longitude comes before latitude here as well.
     */
    public TideDetailInfoRequest(String date, long cityId, double lon, double lat) {
        super("http://v1.weather.skycast.example/json/tide/detail");
        addKeyValue("date", date);
        addKeyValue("city_id", cityId);
        addKeyValue("lon", lon);
        addKeyValue("lat", lat);
    }
}
