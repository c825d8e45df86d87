/*
 * Base for feed requests: each subclass passes only a path, and the constructor appends it to the
 * fixed feed host.
 */
package com.dradenix.http.api;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

abstract class APIBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {
    private static final String HOST = "https://feed.example/";

    protected APIBaseRequest(String uri) {
        super(HOST + uri);
    }
}
