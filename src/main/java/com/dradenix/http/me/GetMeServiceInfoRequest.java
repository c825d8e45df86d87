/*
 * Copies the caller's params into a new map, lets MeInfoRequest add post_weather_type, and sends
 * it all to the entrance endpoint; the reply is parsed into MeServiceEntity.
 */
package com.dradenix.http.me;

import com.dradenix.requestcore.MJToEntityRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the entrances of a page (city_id, page_no, region_no) from the operation-event server.
 */
public class GetMeServiceInfoRequest extends MJToEntityRequest<MeServiceEntity> {
    public GetMeServiceInfoRequest(Map<String, Object> params, MeInfoRequest info) {
        super("https://ose.api.weather.example/json/entrance/get_entrance");
        // The copy keeps fill from writing into the caller's map.
        Map<String, Object> all = new HashMap<>(params);
        info.fill(all);
        putMapParams(all);
    }
}
