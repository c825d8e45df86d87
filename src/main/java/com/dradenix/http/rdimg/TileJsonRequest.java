/*
 * Fetches vector tile metadata with a JSON POST, extending the generic request directly instead of
 * RdimgBaseRequest, so the full URL is spelled out.
 */
package com.dradenix.http.rdimg;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class TileJsonRequest extends MJToEntityRequest<TileJsonResp>{

	public TileJsonRequest() {
		super("https://rdimg.api.dradenix.com/radar/json/getMapboxVector");
	}

	@Override
	protected MJMethod getMethod() {
		return new POST_JSON();
	}
}
