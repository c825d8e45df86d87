/*
 * Fetches the postcard content list from the service's config path. No parameters are added, and
 * the request is sent as a JSON POST with default parameter encryption.
 */
package com.dradenix.http.postcard;

import com.dradenix.http.postcard.entity.ContentListResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class GetContentListRequest extends BasePostcardRequest<ContentListResult> {
	public GetContentListRequest() {
		super("config/get_content_list");
	}

	@Override
	protected MJMethod method() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
