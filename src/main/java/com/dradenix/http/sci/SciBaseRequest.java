/*
 * Base for sci requests that prepends the sci host URL to the given path and hands the result to
 * MJToEntityRequest.
 */
package com.dradenix.http.sci;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public class SciBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

	protected SciBaseRequest(String part) {
		super("https://sci.api.dradenix.com/" + part);
	}
}
