/*
 * Lists weather correction records, parsed into WeatherCorrectDetailResp. It builds its URL
 * through WcrBaseRequest, not SFCBaseRequest.
 */
package com.dradenix.http.sfc;

import com.dradenix.http.sfc.entity.WeatherCorrectDetailResp;
import com.dradenix.http.wcr.WcrBaseRequest;

public class WeatherCorrectDetailRequest extends WcrBaseRequest<WeatherCorrectDetailResp> {

	public WeatherCorrectDetailRequest() {
		super("weather_correct/json/correct/correct_info_list");
	}
}
