package com.dradenix.http.weather;

import com.dradenix.http.weather.entity.AqiPointMapEntity;

/**
 * The AQI points around a place: type chooses stations or cities, zoom the map's scale.
 */
public class GetAqiPointMapRequest extends AqiBaseRequest<AqiPointMapEntity> {

    public GetAqiPointMapRequest(int type, double longitude, double latitude, double zoom) {
        super("getAqiPointMap");
        addKeyValue("type", type);
        addKeyValue("lon", longitude);
        addKeyValue("lat", latitude);
        addKeyValue("zoom", zoom);
    }
}
