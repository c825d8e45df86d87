/*
 * Base for the AB test platform requests; each subclass passes a path that is appended to a fixed
 * JSON base URL.
 */
package com.dradenix.http.ab;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public class ABTestBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    public ABTestBaseRequest(String path) {
        super("https://abt.api.weather.example/json/" + path);
    }
}
