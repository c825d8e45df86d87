/*
 * Fetches one subject's detail for a given city id and decodes it into a SubjectDetailResult.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.SubjectDetailResult;

public class SubjectDetailRequest extends BaseNewLiveRequest<SubjectDetailResult> {

	public SubjectDetailRequest(long subjectId, int cityId) {
		super("forum/subject/json/subject_detail");
		addKeyValue("subject_id", subjectId);
		addKeyValue("city_id", cityId);
	}

}
