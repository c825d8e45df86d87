/*
 * Requests the activity center list on the sci host, parsed into ActivityResultEntity.
 */
package com.dradenix.http.sci;

public class ActivityCenterListRequest extends SciBaseRequest<ActivityResultEntity> {

	public ActivityCenterListRequest() {
		super("mojisci/json/activity_center/activityCenterList");
	}

}
