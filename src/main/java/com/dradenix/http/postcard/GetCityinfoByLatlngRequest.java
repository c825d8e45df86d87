/*
 * Looks up city information for a latitude and longitude pair. Both doubles are sent as given,
 * with no range check, in a JSON POST using default parameter encryption.
 */
package com.dradenix.http.postcard;

import com.dradenix.http.postcard.entity.CityinfoResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class GetCityinfoByLatlngRequest extends BasePostcardRequest<CityinfoResult> {
	public GetCityinfoByLatlngRequest(double lat, double lng) {
		super("city/get_cityinfo_by_latlng");
        addKeyValue("lat", lat);
        addKeyValue("lng", lng);
	}

	@Override
	protected MJMethod method() {
		return new POST_JSON(new DefaultEncryptParamImpl());
	}
}
