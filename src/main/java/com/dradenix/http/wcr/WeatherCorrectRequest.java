/*
 * Posts one correction to correct/add: the constructor sends every argument as a key-value pair,
 * latitude and longitude as lat and lon.
 */
package com.dradenix.http.wcr;

/**
 * Sends the weather the user sees: the city (or the source of the report), the forecast weather
 * and the weather chosen, where and when, and a text (street, photo address or forecast text).
 */
public class WeatherCorrectRequest extends WcrBaseRequest<WCRWeatherCorrectResp> {

    /**
     * Latitude comes before longitude and both are plain doubles, so swapped arguments still
     * compile and send the wrong place.
     */
    public WeatherCorrectRequest(long cityId, int sourceIcon, String sourceDesc, int correctIcon, String correctDesc,
                                 String place, double latitude, double longitude, long forecastTime, String content) {
        super("correct/add");
        addKeyValue("city_id", cityId);
        addKeyValue("source_icon", sourceIcon);
        addKeyValue("source_desc", sourceDesc);
        addKeyValue("correct_icon", correctIcon);
        addKeyValue("correct_desc", correctDesc);
        addKeyValue("place", place);
        addKeyValue("lat", latitude);
        addKeyValue("lon", longitude);
        addKeyValue("forecast_time", forecastTime);
        addKeyValue("content", content);
    }
}
