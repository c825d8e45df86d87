/*
 * Requests one page of a subject's comments, passing the page offset, page length and the cursor
 * string from the previous page straight through as form keys.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.PictureCommentListResult;

public class SubjectCommentListRequest extends BaseNewLiveRequest<PictureCommentListResult> {

	public SubjectCommentListRequest(long subjectId, int pagePast, int pageLen, String pageCursor) {
		super("forum/subjectcomment/json/get_subject_comment_list");
		addKeyValue("subject_id", subjectId);
		addKeyValue("page_past", pagePast);
		addKeyValue("page_length", pageLen);
		addKeyValue("page_cursor", pageCursor);
	}
}
