/*
 * Joins the UGC base address, which ends in a slash, with the subclass path, so paths such as
 * sns/json/attention/add are given without a leading slash.
 */
package com.dradenix.http.ugc;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Base for the account and profile endpoints (sns/...) of the UGC host. M is the response entity.
 */
public abstract class UGCBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    protected UGCBaseRequest(String path) {
        super("https://ugc.api.weather.example/" + path);
    }
}
