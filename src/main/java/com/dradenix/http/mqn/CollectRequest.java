/*
 * Sends a single topic_id to the collect_topic endpoint and expects only the base result fields
 * back.
 */
package com.dradenix.http.mqn;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class CollectRequest extends ForumBaseRequest<MJBaseRespRc> {

    public CollectRequest(String topicId) {
        super("user/json/collect_topic");
        addKeyValue("topic_id", topicId);
    }

}
