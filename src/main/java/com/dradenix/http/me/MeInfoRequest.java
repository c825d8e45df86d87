/*
 * Holds one flag and writes it into a parameter map; fill is package-private, so only the requests
 * in this package call it.
 */
package com.dradenix.http.me;

import java.util.Map;

/**
 * The part of the me-service requests that says whether the weather type goes with them
 * (1 to send it, 0 not to).
 */
public class MeInfoRequest {
    private final int postWeatherType;

    public MeInfoRequest(int postWeatherType) {
        this.postWeatherType = postWeatherType;
    }

    void fill(Map<String, Object> params) {
        // Overwrites any post_weather_type already in the map.
        params.put("post_weather_type", postWeatherType);
    }
}
