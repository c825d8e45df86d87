/*
 * Base of the sakura requests. Each subclass passes only its path and adds its keys, and every
 * request goes out as a JSON POST with those keys as the body.
 */
package com.dradenix.http.sakura;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 赏樱接口: path is appended after "json/sakura/"; parameters are posted as JSON.
 */
class SakuraBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    SakuraBaseRequest(String path) {
        super("https://sakura.api.weather.example/json/sakura/" + path);
    }

    /**
     * Fixing the method here means no sakura subclass chooses one.
     */
    @Override
    protected MJMethod getMethod() {
        return new POST_JSON();
    }
}
