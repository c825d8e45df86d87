/*
 * Requests one page of a user's pictures using offset, length and cursor paging.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.UserPhotoListResult;

public class UserPhotoListRequest extends BaseNewLiveRequest<UserPhotoListResult> {
	public UserPhotoListRequest(int page_past, int page_length, String page_cursor, long other_snsid) {
		super("user/personal/json/personal_picture");
		addKeyValue("page_past", page_past);
		addKeyValue("page_length", page_length);
		addKeyValue("page_cursor", page_cursor);
		// When other_snsid is 0 the key is left out entirely; any non-zero value is sent as the
		// target user id.
		if (other_snsid != 0)
			addKeyValue("other_snsid", other_snsid);

	}
}
