/*
 * Sends topic_id to un_collect_topic, the counterpart of the collect request, and expects only
 * base result fields.
 */
package com.dradenix.http.mqn;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class UnCollectRequest extends ForumBaseRequest<MJBaseRespRc> {

    public UnCollectRequest(String topicId) {
        super("user/json/un_collect_topic");
        addKeyValue("topic_id", topicId);
    }

}
