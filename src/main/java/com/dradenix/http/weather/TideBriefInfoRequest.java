/*
 * Asks tide/brief with a date, the city id and coordinates; the answer stays a string, so the
 * caller parses the JSON itself.
 */
package com.dradenix.http.weather;

import com.dradenix.requestcore.MJToStringRequest;

/**
 * The highs and lows of the coming days at the port nearest to the city; the answer is read as
 * JSON text.
 */
public class TideBriefInfoRequest extends MJToStringRequest {

    /**
     * Longitude comes before latitude in this signature.
     */
    public TideBriefInfoRequest(String date, long cityId, double lon, double lat) {
        super("http://v1.weather.skycast.example/json/tide/brief");
        addKeyValue("date", date);
        addKeyValue("city_id", cityId);
        addKeyValue("lon", lon);
        addKeyValue("lat", lat);
    }
}
