/*
 * Sends topic_id and square_id to uncream_topic, the counterpart of the cream request; both values
 * are passed as given.
 */
package com.dradenix.http.mqn;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class UnCreamRequest extends ForumBaseRequest<MJBaseRespRc> {
    public UnCreamRequest(String topicId, String squareId) {
        super("topic/json/uncream_topic");
        addKeyValue("topic_id", topicId);
        addKeyValue("square_id", squareId);
    }

}
