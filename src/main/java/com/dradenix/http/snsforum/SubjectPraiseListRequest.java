/*
 * Requests a page of praise entries for one subject, decoded as PraiseItemListResp from the mqn
 * entity package; its paging keys match those of the comment list request.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.mqn.entity.PraiseItemListResp;

public class SubjectPraiseListRequest extends BaseNewLiveRequest<PraiseItemListResp> {

	public SubjectPraiseListRequest(long subjectId, int pagePast, int pageLength, String pageCursor) {
		super("forum/subject/json/subject_praise_list");
		addKeyValue("subject_id", subjectId);
		addKeyValue("page_past", pagePast);
		addKeyValue("page_length", pageLength);
		addKeyValue("page_cursor", pageCursor);
	}

}
