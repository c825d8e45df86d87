/*
 * Sends a praise action for one subject id, with no other parameters, and decodes a
 * SubjectPraiseResult.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.SubjectPraiseResult;

public class SubjectPraiseRequest extends BaseNewLiveRequest<SubjectPraiseResult> {

	public SubjectPraiseRequest(long subjectId) {
		super("forum/subject/json/subject_praise");
		addKeyValue("subject_id", subjectId);
	}
}
