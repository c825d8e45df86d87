/*
 * Sends topic_id and square_id to the cream_topic endpoint; both are passed through as given.
 */
package com.dradenix.http.mqn;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class CreamRequest extends ForumBaseRequest<MJBaseRespRc> {
    public CreamRequest(String topicId, String squareId) {
        super("topic/json/cream_topic");
        addKeyValue("topic_id", topicId);
        addKeyValue("square_id", squareId);
    }

}
