/*
 * Requests a page of subjects filtered by an integer type; paging uses the same past, length and
 * cursor keys as the other list requests here.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.SubjectListResult;

/**
 * 话题列表
 *
 */
public class SubjectListRequest extends BaseNewLiveRequest<SubjectListResult> {

	public SubjectListRequest(int type, int pagePast, int pageLen, String pageCursor) {
		super("forum/subject/json/subject_list_v1");
		addKeyValue("type", type);
		addKeyValue("page_past", pagePast);
		addKeyValue("page_length", pageLen);
		addKeyValue("page_cursor", pageCursor);
	}
}
