/*
 * Requests nowcast data for a point from the sfc host, parsed into ShortDataResp. One constructor
 * also sends a city; the other sends only coordinates.
 */
package com.dradenix.http.sfc;

import com.dradenix.http.sfc.forecast.ShortDataResp;

public class ShortDataRequest extends SFCBaseRequest<ShortDataResp> {

	public ShortDataRequest(int city, double lat, double lon) {
		super("sfc/json/nowcast");
		addKeyValue("city", city);
		addKeyValue("lon", lon);
		addKeyValue("lat", lat);
	}

	public ShortDataRequest(double lat, double lon) {
		super("sfc/json/nowcast");
		addKeyValue("lon", lon);
		addKeyValue("lat", lat);
	}

}
