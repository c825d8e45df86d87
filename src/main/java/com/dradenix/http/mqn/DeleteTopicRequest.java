/*
 * Deletes a topic by topic_id and an int type; square_id is added only when the caller supplies
 * one.
 */
package com.dradenix.http.mqn;

import android.text.TextUtils;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class DeleteTopicRequest extends ForumBaseRequest<MJBaseRespRc> {

    public DeleteTopicRequest(String topicId, int type, String squareId) {
        super("topic/json/del_topic");
        addKeyValue("topic_id", topicId);
        addKeyValue("type", type);
        // TextUtils.isEmpty is true for both null and "", so either value leaves square_id out of
        // the request.
        if (!TextUtils.isEmpty(squareId))
            addKeyValue("square_id", squareId);
    }


}
