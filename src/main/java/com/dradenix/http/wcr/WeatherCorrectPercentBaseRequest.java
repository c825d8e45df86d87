/*
 * Asks correct/percent for one city and forecast weather id, both sent as key-value pairs; the
 * answer is WeatherCorrectPercentResult.
 */
package com.dradenix.http.wcr;

/**
 * The shares of the weathers users reported for a city's forecast weather; and the last report.
 */
public class WeatherCorrectPercentBaseRequest extends WcrBaseRequest<WeatherCorrectPercentResult> {

    public WeatherCorrectPercentBaseRequest(int cityId, int weatherId) {
        super("correct/percent");
        addKeyValue("city_id", cityId);
        addKeyValue("weather_id", weatherId);
    }
}
