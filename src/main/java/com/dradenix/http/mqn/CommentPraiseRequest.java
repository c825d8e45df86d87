/*
 * Praises one comment by its numeric comment_id; the reply is parsed as TopicPraise.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopicPraise;

public class CommentPraiseRequest extends ForumBaseRequest<TopicPraise> {

    public CommentPraiseRequest(long commentId) {
        super("topiccomment/json/praise_comment");
        addKeyValue("comment_id", commentId);
    }
}
