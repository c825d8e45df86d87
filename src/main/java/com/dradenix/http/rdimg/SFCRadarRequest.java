/*
 * Radar image request sending the radius under the key zoom, the coordinates, and an image format.
 */
package com.dradenix.http.rdimg;

import android.os.Build;

public class SFCRadarRequest extends RdimgBaseRequest<SFCRadarResp> {
	public SFCRadarRequest(double radius, double lat, double lon) {
		super("radar/json/radar");
		addKeyValue("zoom", radius);
		addKeyValue("lat", lat);
		addKeyValue("lon", lon);
		// Below API 17 (JELLY_BEAN_MR1) it asks for png, otherwise webp; an API 16 device gets
		// png.
		addKeyValue("type",Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1?"png":"webp");
	}
}
