/*
 * Fetches image comments; every parameter comes from the caller's map, and the result is parsed as
 * TopicCommentList.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopicCommentList;

import java.util.HashMap;

public class GetImageCommentRequest extends ForumBaseRequest<TopicCommentList> {

    public GetImageCommentRequest(HashMap<String, String> paramsMap) {
        super("topiccomment/json/get_image_comment", paramsMap);
    }
}
