/*
 * Prefixes each subclass path with the user-center base address, which ends in a slash, so
 * subclasses pass a relative path without a leading slash.
 */
package com.dradenix.http.ugc;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Base for the user-center endpoints (json/account/...), over https. M is the response entity.
 */
public abstract class UCBaseHttpsRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    protected UCBaseHttpsRequest(String path) {
        super("https://uc.api.weather.example/" + path);
    }
}
