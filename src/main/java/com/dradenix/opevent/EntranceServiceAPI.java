/*
 * Builds parameter maps and sends entrance-service requests, handing each response to the caller's
 * callback. Each request method reads the ProcessPrefer flag again and wraps it as 1 or 0 in a
 * MeInfoRequest next to the map, so a flag change applies from the next call.
 */
package com.dradenix.opevent;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dradenix.http.me.GetMeServiceInfoRequest;
import com.dradenix.http.me.GetMeStringInfoRequest;
import com.dradenix.http.me.MeInfoRequest;
import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJHttpCallback;

import java.util.HashMap;
import java.util.Map;

public class EntranceServiceAPI {
	@NonNull
	private Map<String, Object> buildParams(String cityId, String pageNo, String regionNo) {
		Map<String, Object> params = new HashMap<>();
		if (!TextUtils.isEmpty(cityId)) {
			params.put("city_id", cityId);
		}
		if (!TextUtils.isEmpty(pageNo)) {
			params.put("page_no", pageNo);
		}
		if (!TextUtils.isEmpty(regionNo)) {
			params.put("region_no", regionNo);
		}
		return params;
	}

	protected void getServiceInfo(String cityId, String pageNo, String regionNo, MJHttpCallback<MeServiceEntity> callback) {
		Map<String, Object> params = buildParams(cityId, pageNo, regionNo);
		boolean postWeatherType = new ProcessPrefer().getMeInfoFlag();
		new GetMeServiceInfoRequest(params, new MeInfoRequest(postWeatherType ? 1 : 0)).execute(callback);

	}

	/**
	 * Sends the caller's map as given, without the empty-value filtering of buildParams, so the
	 * caller decides which keys go out.
	 */
	protected void getServiceInfoWithParams(Map<String, Object> params, MJHttpCallback<MeServiceEntity> callback) {
		boolean postWeatherType = new ProcessPrefer().getMeInfoFlag();
		new GetMeServiceInfoRequest(params, new MeInfoRequest(postWeatherType ? 1 : 0)).execute(callback);

	}

	/**
	 * Passes null as the region, so region_no is never set, and uses the string request type,
	 * which hands the raw body to an MJBaseHttpCallback.
	 */
	protected void getServiceString(String cityId, String pageNo, MJBaseHttpCallback<String> callback) {
		Map<String, Object> params = buildParams(cityId, pageNo, null);
		boolean postWeatherType = new ProcessPrefer().getMeInfoFlag();
		new GetMeStringInfoRequest(params, new MeInfoRequest(postWeatherType ? 1 : 0)).execute(callback);

	}


}
