/*
 * Base for portal requests: the constructor prefixes the given path with the portal host and adds
 * no separator of its own.
 */
package com.dradenix.http.app;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public abstract class AppBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {
    protected AppBaseRequest(String path) {
        super("https://portal.example/" + path);
    }
}
