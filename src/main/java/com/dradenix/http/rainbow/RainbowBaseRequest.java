/*
 * Base request that prefixes each rainbow API path with the service's JSON endpoint root and
 * parses the reply into the response type M.
 */
package com.dradenix.http.rainbow;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public class RainbowBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

	public RainbowBaseRequest(String apiPath) {
		// The root already ends in a slash, so apiPath must not start with one.
		super("http://aidx.api.dradenix.com/json/" + apiPath);
	}
}
