/*
 * Casts a vote: it sends the string id and topic_id together with an int type, and expects only
 * base result fields back.
 */
package com.dradenix.http.mqn;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class VoteRequest extends ForumBaseRequest<MJBaseRespRc> {
    public VoteRequest(String id, String topicId, int type) {
        super("vote/json/topic_vote");
        addKeyValue("id", id);
        addKeyValue("topic_id", topicId);
        addKeyValue("type", type);
    }
}
