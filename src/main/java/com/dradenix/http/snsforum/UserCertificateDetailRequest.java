/*
 * Fetches the current user's certificate detail and sends no parameters of its own.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.UserCertificateDetailResp;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class UserCertificateDetailRequest extends BaseNewLiveRequest<UserCertificateDetailResp> {
	public UserCertificateDetailRequest() {
		super("user/officalQua/json/user_certificate_detail");
	}

	/**
	 * Replaces the base class's method with a JSON POST built around DefaultEncryptParamImpl, so
	 * this request is sent in that form.
	 */
	@Override
	protected MJMethod getMethod() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
