/*
 * Deletes a subject comment or reply via feedstream/subject/comment/del.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * 订阅号，删除评论
 *
 */
public class DeleteFeedSubjectCommentRequest extends FdsApiBaseRequest<MJBaseRespRc>{

    public DeleteFeedSubjectCommentRequest(long commentId, long replyId, long subjectId) {
        super("feedstream/subject/comment/del");
        // Zero ids are left out, while subject_id is sent in every case.
        if (commentId != 0) {
            addKeyValue("comment_id", commentId);
        }
        if (replyId != 0) {
            addKeyValue("reply_id", replyId);
        }
        addKeyValue("subject_id", subjectId);
    }

}
