/*
 * Fetches share information for one order number, passed through unchanged. Like the other
 * postcard requests, it overrides method() to send a JSON POST with default parameter encryption.
 */
package com.dradenix.http.postcard;

import com.dradenix.http.postcard.entity.ShareInfoResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class ShareInfoRequest extends BasePostcardRequest<ShareInfoResult> {
	public ShareInfoRequest(String order_no) {
		super("share/share_info");
		addKeyValue("order_no", order_no);
	}

	@Override
	protected MJMethod method() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
