/*
 * Package-private base of the heatstroke requests: the constructor joins the fixed base address
 * with the subclass path, and getMethod makes every subclass post its key values as a JSON body.
 * Subclasses must live in this package.
 */
package com.dradenix.http.sunstroke;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 中暑接口: path is appended after "json/sunstroke/"; parameters are posted as JSON.
 */
class SunstrokeBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    SunstrokeBaseRequest(String path) {
        super("https://hot.api.weather.example/json/sunstroke/" + path);
    }

    @Override
    protected MJMethod getMethod() {
        return new POST_JSON();
    }
}
