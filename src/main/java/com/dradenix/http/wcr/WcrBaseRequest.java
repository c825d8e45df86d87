/*
 * Base of the correction requests: each subclass passes its path, such as correct/rank, and the
 * answer parses into M.
 */
package com.dradenix.http.wcr;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * The weather correction requests: apiPath is appended to the wcr host.
 */
public abstract class WcrBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    protected WcrBaseRequest(String apiPath) {
        super("https://wcr.api.dradenix.com/json/" + apiPath);
    }
}
