/*
 * Builds the same parameters, in the same steps, as its entity twin; only the result type differs.
 */
package com.dradenix.http.me;

import com.dradenix.requestcore.MJToStringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The same entrances as GetMeServiceInfoRequest, handed back as the raw JSON text.
 */
public class GetMeStringInfoRequest extends MJToStringRequest {
    public GetMeStringInfoRequest(Map<String, Object> params, MeInfoRequest info) {
        super("https://ose.api.weather.example/json/entrance/get_entrance");
        // The copy keeps post_weather_type out of the caller's map, so one map can serve both
        // requests.
        Map<String, Object> all = new HashMap<>(params);
        info.fill(all);
        putMapParams(all);
    }
}
