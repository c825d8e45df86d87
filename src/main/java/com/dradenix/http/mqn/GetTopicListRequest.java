/*
 * Fetches topics from get_list; every parameter, paging included, comes from the caller's map.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopicList;

import java.util.HashMap;

public class GetTopicListRequest extends ForumBaseRequest<TopicList> {

    /**
     * 获取Topic列表
     */
    public GetTopicListRequest(HashMap<String, String> paramsMap) {
        super("topic/json/get_list", paramsMap);
    }
}
