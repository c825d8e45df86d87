/*
 * Sends a token together with a city, coordinates and an address to the sfc token endpoint. The
 * reply is parsed only as the base response type.
 */
package com.dradenix.http.sfc;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class SFCTokenRequest extends SFCBaseRequest<MJBaseRespRc> {

	public SFCTokenRequest(int city, Double lon, Double lat, String token, String address) {
		super("json/token");
		addKeyValue("city", city);
		addKeyValue("lon", lon);
		addKeyValue("lat", lat);
		addKeyValue("token", token);
		addKeyValue("address", address);
	}
}
