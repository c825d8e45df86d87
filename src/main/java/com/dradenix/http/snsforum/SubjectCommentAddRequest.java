/*
 * Builds the add-comment request for a subject, sending the subject id, comment text and city, and
 * decoding the reply into a PictureAddCommentResult.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.PictureAddCommentResult;

public class SubjectCommentAddRequest extends BaseNewLiveRequest<PictureAddCommentResult> {
	public SubjectCommentAddRequest(long subjectId, long commentId, long replyId, String comment, long cityId, String cityName) {
		super("forum/subjectcomment/json/add_subject_comment");
		addKeyValue("subject_id", subjectId);
		// -1 means "no target": a plain comment passes -1 for both ids, and neither comment_id nor
		// reply_id is sent.
		if (commentId != -1) {
			addKeyValue("comment_id", commentId);
		}
		if (replyId != -1) {
			addKeyValue("reply_id", replyId);
		}
		addKeyValue("comment", comment);
		addKeyValue("city_id", cityId);
		addKeyValue("city_name", cityName);
	}
}
