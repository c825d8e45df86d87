/*
 * Base of the snow requests: each subclass passes its path and adds keys, and every request is
 * posted as JSON with those keys as the body.
 */
package com.dradenix.http.snow;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 降雪接口: path is appended after "json/snow/"; parameters are posted as JSON.
 */
class SnowBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    SnowBaseRequest(String path) {
        super("https://snow.api.weather.example/json/snow/" + path);
    }

    /**
     * Fixing the method here means no snow subclass needs to choose one.
     */
    @Override
    protected MJMethod getMethod() {
        return new POST_JSON();
    }
}
