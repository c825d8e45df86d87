/*
 * Package-private base of the leaf requests: each subclass passes a path, and its parameters go
 * out as a JSON body.
 */
package com.dradenix.http.redleaves;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 红叶接口: path is appended after "json/redleaves/"; parameters are posted as JSON.
 */
class RLBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    RLBaseRequest(String path) {
        super("https://leaf.api.weather.example/json/redleaves/" + path);
    }

    /**
     * Returns POST_JSON without an encrypt parameter, unlike the mall requests.
     */
    @Override
    protected MJMethod getMethod() {
        return new POST_JSON();
    }
}
