/*
 * Fetches one topic's detail from get_detail using only the caller's map entries.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.Topic;

import java.util.HashMap;

public class TopicRequest extends ForumBaseRequest<Topic> {

    public TopicRequest(HashMap<String, String> paramsMap) {
        super("topic/json/get_detail", paramsMap);
    }
}
