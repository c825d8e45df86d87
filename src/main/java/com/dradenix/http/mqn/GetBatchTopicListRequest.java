/*
 * Fetches several topics in one call; tidList is sent unchanged as the single tids parameter.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.ugc.bean.TopicListResp;

public class GetBatchTopicListRequest extends ForumBaseRequest<TopicListResp> {
    public GetBatchTopicListRequest(String tidList) {
        super("topic/json/batch_topic_list");
        addKeyValue("tids", tidList);
    }

}
