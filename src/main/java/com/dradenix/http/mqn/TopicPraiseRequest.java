/*
 * Praises one topic, identified by its string topic_id; the reply is parsed as TopicPraise.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopicPraise;

public class TopicPraiseRequest extends ForumBaseRequest<TopicPraise> {
    public TopicPraiseRequest(String topicId) {
        super("topic/json/topic_praise");
        addKeyValue("topic_id", topicId);
    }

}
