/*
 * Posts a new topic comment built entirely from the caller's map; the reply is parsed as
 * TopicNewComment.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopicNewComment;

import java.util.HashMap;

public class NewCommentRequest extends ForumBaseRequest<TopicNewComment> {

    public NewCommentRequest(HashMap<String, String> paramsMap) {
        super("topiccomment/json/new_comment", paramsMap);
    }
}
