/*
 * Fetches host comments from get_host_comment; every parameter comes from the caller's map, and
 * the result is parsed as TopicCommentList.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopicCommentList;

import java.util.HashMap;

public class GetHostCommentRequest extends ForumBaseRequest<TopicCommentList> {

    public GetHostCommentRequest(HashMap<String, String> paramsMap) {
        super("topiccomment/json/get_host_comment", paramsMap);
    }
}
