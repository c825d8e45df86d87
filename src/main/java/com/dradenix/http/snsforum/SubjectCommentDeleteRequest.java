/*
 * Builds the delete-comment request for a subject; the reply is decoded only as the base response
 * type.
 */
package com.dradenix.http.snsforum;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class SubjectCommentDeleteRequest extends BaseNewLiveRequest<MJBaseRespRc> {
	public SubjectCommentDeleteRequest(long subjectId, long commentId, long replyId) {
		super("forum/subjectcomment/json/del_subject_comment");
		addKeyValue("subject_id", subjectId);
		addKeyValue("comment_id", commentId);
		// A replyId of -1 leaves reply_id out, while type is always sent as 1.
		if (replyId != -1) {
			addKeyValue("reply_id", replyId);
		}
		addKeyValue("type", 1);
	}

}
