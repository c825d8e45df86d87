/*
 * Fetches the user's topic list from get_topic_list using only the caller's map entries.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopicList;

import java.util.HashMap;

public class GetMyTopicRequest extends ForumBaseRequest<TopicList> {

    public GetMyTopicRequest(HashMap<String, String> paramsMap) {
        super("user/json/get_topic_list", paramsMap);
    }
}
