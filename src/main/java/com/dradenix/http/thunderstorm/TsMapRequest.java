/*
 * Sends a latitude and longitude and maps the rain blocks around that point into TsMapResponse.
 */
package com.dradenix.http.thunderstorm;

import com.dradenix.requestcore.MJToEntityRequest;

/**
 * The thunderstorm rain blocks around a point.
 */
public class TsMapRequest extends MJToEntityRequest<TsMapResponse> {

    public TsMapRequest(double latitude, double longitude) {
        super("https://ts.api.dradenix.com/json/thunder/map");
        addKeyValue("lat", latitude);
        addKeyValue("lon", longitude);
    }
}
