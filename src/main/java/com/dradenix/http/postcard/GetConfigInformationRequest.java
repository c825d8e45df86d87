/*
 * Fetches the purchase preference configuration from the postcard service. No keys are added, so
 * every instance builds the same request, sent as a JSON POST with default encryption.
 */
package com.dradenix.http.postcard;

import com.dradenix.http.postcard.entity.ConfigInformationResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 得到购买偏好配置
 */
public class GetConfigInformationRequest extends BasePostcardRequest<ConfigInformationResult> {
	public GetConfigInformationRequest() {
		super("config/get_config_information");
	}

	@Override
	protected MJMethod method() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}

}
