/*
 * Fetches the postcard background resource list. The request adds no keys, so only the path and
 * what the base request supplies are sent, as an encrypted-parameter JSON POST.
 */
package com.dradenix.http.postcard;

import com.dradenix.http.postcard.entity.BgUrlListResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 获取明信片，背景资源列表
 */
public class GetBgUrlListRequest extends BasePostcardRequest<BgUrlListResult> {
	public GetBgUrlListRequest() {
		super("config/bg_list_v1");
	}

	@Override
	protected MJMethod method() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
