/*
 * Sends dynamic_id and a type, both as strings, and maps the answer into NewLikeResp.
 */
package com.dradenix.http.ugc;

import com.dradenix.http.ugc.bean.NewLikeResp;

/**
 * Likes a forum dynamic.
 */
public class NewLikeRequest extends UGCBaseRequest<NewLikeResp> {

    public NewLikeRequest(String dynamicId, String type) {
        super("sns/json/dynamic/like");
        addKeyValue("dynamic_id", dynamicId);
        addKeyValue("type", type);
    }
}
