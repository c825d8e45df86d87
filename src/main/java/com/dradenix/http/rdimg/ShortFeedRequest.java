/*
 * Requests weather correction reports for a coordinate, passing level, lat and lon as parameters.
 */
package com.dradenix.http.rdimg;

public class ShortFeedRequest extends RdimgBaseRequest<ShortFeedResp> {
	public ShortFeedRequest( int level,double lat, double lon) {
		super("radar/json/weatherCorrect");
		addKeyValue("level",level);
		addKeyValue("lat", lat);
		addKeyValue("lon", lon);
	}
}
