/*
 * Fetches a single dynamic by its long id, the same id the comment and praise requests send.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.DynamicDetailResp;

/**
 * One dynamic.
 */
public class DynamicDetailRequest extends BaseNewLiveRequest<DynamicDetailResp> {

    public DynamicDetailRequest(long dynamicId) {
        super("forum/dynamic/json/detail");
        addKeyValue("dynamic_id", dynamicId);
    }
}
