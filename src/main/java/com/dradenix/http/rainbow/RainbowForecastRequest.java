/*
 * Requests the rainbow page data, parsed into RainbowForecast.
 */
package com.dradenix.http.rainbow;

import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class RainbowForecastRequest extends RainbowBaseRequest<RainbowForecast> {
	
	public RainbowForecastRequest() {
		super("rainbow/get_rainbow_page");
	}
	
	/**
	 * Sends the call as a POST with a JSON body rather than the base request's default method.
	 */
	@Override
	protected MJMethod getMethod() {
		return new POST_JSON();
	}

}
