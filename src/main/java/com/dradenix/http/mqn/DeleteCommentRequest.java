/*
 * Deletes one comment, identified by topic_id and a numeric comment_id; the caller also supplies
 * an int type code, and only base result fields come back.
 */
package com.dradenix.http.mqn;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class DeleteCommentRequest extends ForumBaseRequest<MJBaseRespRc> {
    public DeleteCommentRequest(String topicId, long commentId, int type) {
        super("topiccomment/json/del_comment");
        addKeyValue("topic_id", topicId);
        addKeyValue("type", type);
        addKeyValue("comment_id", commentId);
    }



}
