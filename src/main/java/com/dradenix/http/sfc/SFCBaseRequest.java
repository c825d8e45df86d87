/*
 * Abstract base for sfc requests that prefixes each endpoint path with the sfc host URL before
 * passing it to MJToEntityRequest.
 */
package com.dradenix.http.sfc;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public abstract class SFCBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

	protected SFCBaseRequest(String part) {
		super("https://ssfc.api.dradenix.com/" + part);
	}
}
