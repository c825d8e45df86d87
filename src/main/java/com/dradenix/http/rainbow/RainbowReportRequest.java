/*
 * Requests the rainbow list through the same endpoint root and POST_JSON method, reusing
 * RainbowForecast as its response type.
 */
package com.dradenix.http.rainbow;

import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class RainbowReportRequest extends RainbowBaseRequest<RainbowForecast> {
	
	public RainbowReportRequest() {
		super("rainbow/get_rainbow_list");
	}
	
	@Override
	protected MJMethod getMethod() {
		return new POST_JSON();
	}

}
