/*
 * Sends the user's sns id and the unfollowed user's id to the attention del path on the UGC host.
 */
package com.dradenix.http.ugc;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Stops following a user.
 */
public class DelAttentionRequest extends UGCBaseRequest<MJBaseRespRc> {

    public DelAttentionRequest(String snsId, String otherSnsId) {
        super("sns/json/attention/del");
        addKeyValue("sns_id", snsId);
        addKeyValue("other_sns_id", otherSnsId);
    }
}
