/*
 * Fetches the subscribe list; the request carries only its endpoint path and no parameters.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.SubscribeListResult;

public class SubscribeRequest extends BaseNewLiveRequest<SubscribeListResult> {

	public SubscribeRequest() {
		super("forum/homepage/v1/json/subscribe_list");
	}

}
