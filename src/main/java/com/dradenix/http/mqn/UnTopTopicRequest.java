/*
 * Unpins a topic; it sends topic_id with type fixed at 2, the same type value the pin request
 * uses.
 */
package com.dradenix.http.mqn;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class UnTopTopicRequest extends ForumBaseRequest<MJBaseRespRc> {
    public UnTopTopicRequest(String topicId) {
        super("topic/json/untop_topic");
        addKeyValue("topic_id", topicId);
        addKeyValue("type", 2);
    }


}
