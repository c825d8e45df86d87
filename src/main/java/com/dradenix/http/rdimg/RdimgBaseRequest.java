/*
 * Abstract base that roots each radar image API path at the HTTPS service host; subclasses supply
 * the path and parameters.
 */
package com.dradenix.http.rdimg;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public abstract class RdimgBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {
	protected RdimgBaseRequest(String apiPath) {
		super("https://rdimg.api.dradenix.com/" + apiPath);
	}
}
