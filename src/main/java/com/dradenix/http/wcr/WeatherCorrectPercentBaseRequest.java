package com.dradenix.http.wcr;

/**
 * The shares of the weathers users reported for a forecast weather, by day or night; and the
 * user's last report.
 */
public class WeatherCorrectPercentBaseRequest extends WcrBaseRequest<WeatherCorrectPercentResult> {

    public WeatherCorrectPercentBaseRequest(int weatherId, int isDaytime) {
        super("correct/percent");
        addKeyValue("weather_id", weatherId);
        addKeyValue("is_day", isDaytime);
    }
}
