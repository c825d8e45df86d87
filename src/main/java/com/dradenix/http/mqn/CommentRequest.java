/*
 * Fetches topic comments from get_comment_new, sending whatever parameters the caller puts in the
 * map.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopicCommentList;

import java.util.HashMap;

public class CommentRequest extends ForumBaseRequest<TopicCommentList> {

    public CommentRequest(HashMap<String, String> paramsMap) {
        super("topiccomment/json/get_comment_new", paramsMap);
    }

}
