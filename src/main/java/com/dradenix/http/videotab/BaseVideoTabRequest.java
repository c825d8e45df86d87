package com.dradenix.http.videotab;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;

public class BaseVideoTabRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {
	public BaseVideoTabRequest(String apiName) {
		// apiName is appended straight after the base, which already ends in a slash, so pass it
		// without a leading one.
		super("https://avs.api.forecast.example/" + apiName);
	}

	@Override
	protected MJMethod method() {
		return createMethod();
	}

	/**
	 * The form the video requests override; they post JSON unless they say otherwise.
	 */
	protected MJMethod createMethod() {
		return super.method();
	}
}
