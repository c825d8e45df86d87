/*
 * Builds the encrypted JSON POST to the cost_log endpoint, reporting a URL, a long cost value, a
 * network string and an sns id. The reply is read only as the base MJBaseRespRc.
 */
package com.dradenix.http.videotab;

import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class CostLogRequest extends BaseVideoTabRequest<MJBaseRespRc> {
	public CostLogRequest(String url, long cost, String net, String snsId) {
		super("video/vd/json/cost_log");
		addParam("url", url);
		addParam("cost", cost);
		addParam("net", net);
		addParam("sns_id", snsId);
	}

	@Override
	protected MJMethod createMethod() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
