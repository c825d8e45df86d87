/*
 * Sends the user's sns id and the followed user's id to the attention add path on the UGC host.
 */
package com.dradenix.http.ugc;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Follows a user.
 */
public class AddAttentionRequest extends UGCBaseRequest<MJBaseRespRc> {

    public AddAttentionRequest(String snsId, String otherSnsId) {
        super("sns/json/attention/add");
        addKeyValue("sns_id", snsId);
        addKeyValue("other_sns_id", otherSnsId);
    }
}
