/*
 * Asks getAqiPointMap for the points around a map position; the four values go out as city_id,
 * lat, lon and zoom, with zoom kept a double.
 */
package com.dradenix.http.weather;

import com.dradenix.http.weather.entity.AqiPointMapEntity;

/**
 * The AQI points around the map's centre for the city shown, at the map's scale (zoom), as
 * AQIMapViewControl.fetchPoints passes them: city id, latitude, longitude, zoom.
 */
public class GetAqiPointMapRequest extends AqiBaseRequest<AqiPointMapEntity> {

    public GetAqiPointMapRequest(int cityId, double latitude, double longitude, double zoom) {
        super("getAqiPointMap");
        addKeyValue("city_id", cityId);
        addKeyValue("lat", latitude);
        addKeyValue("lon", longitude);
        addKeyValue("zoom", zoom);
    }
}
