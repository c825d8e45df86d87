/*
 * Likes a dynamic; the answer is the bare MJBaseRespRc, with no fields of its own.
 */
package com.dradenix.http.snsforum;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Likes a dynamic.
 */
public class DynamicPraiseRequest extends BaseNewLiveRequest<MJBaseRespRc> {

    public DynamicPraiseRequest(long dynamicId) {
        super("forum/dynamic/json/praise");
        addKeyValue("dynamic_id", dynamicId);
    }
}
