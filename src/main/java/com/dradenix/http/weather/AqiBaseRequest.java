/*
 * Package-private base of the AQI requests: each subclass passes its path, such as rank, and the
 * answer parses into M.
 */
package com.dradenix.http.weather;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * The AQI requests: apiPath is appended to the aqi/json path of the weather host.
 */
abstract class AqiBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    protected AqiBaseRequest(String apiPath) {
        super("http://v1.weather.skycast.example/aqi/json/" + apiPath);
    }
}
