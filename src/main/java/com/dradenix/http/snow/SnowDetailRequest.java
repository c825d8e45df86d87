/*
 * Builds the snow-map query for a city and a point, answered by SnowDetailResp, whose type chooses
 * between grid cells and city markers.
 */
package com.dradenix.http.snow;

import com.dradenix.http.snow.bean.SnowDetailResp;

/**
 * Snow map of a city or a point: the level, its text, and either grid cells or city markers.
 * force 1 asks for fresh data.
 */
public class SnowDetailRequest extends SnowBaseRequest<SnowDetailResp> {
    /**
     * The city id and the coordinate are both sent, and the constructor checks neither.
     */
    public SnowDetailRequest(int cityId, double latitude, double longitude, int force) {
        super("detail");
        addKeyValue("city_id", cityId);
        addKeyValue("lat", latitude);
        addKeyValue("lon", longitude);
        addKeyValue("force", force);
    }
}
