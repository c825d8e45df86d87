package com.dradenix.http.videotab;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public class BaseVideoTabRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {
	public BaseVideoTabRequest(String apiName) {
		// apiName is appended straight after the base, which already ends in a slash, so pass it
		// without a leading one.
		super("https://avs.api.forecast.example/" + apiName);
	}
}
