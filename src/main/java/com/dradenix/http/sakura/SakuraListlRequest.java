/*
 * Requests one page of spots, either by city alone or, through the second constructor, with the
 * user's position and located city added.
 */
package com.dradenix.http.sakura;

import com.dradenix.http.sakura.entity.SakuraSpotListInfo;

/**
 * One page of spots of a city (sakuraType 0) or, with a location, ordered by distance.
 */
public class SakuraListlRequest extends SakuraBaseRequest<SakuraSpotListInfo> {
    public SakuraListlRequest(int cityId, int sakuraType, int spotType, int page) {
        super("spot_list");
        addKeyValue("city_id", cityId);
        addKeyValue("sakura_type", sakuraType);
        addKeyValue("spot_type", spotType);
        addKeyValue("page", page);
    }

    /**
     * The first two arguments arrive as sakuraType then cityId, the reverse of the other
     * constructor, and this() passes them back in that constructor's order; mixing the two orders
     * sends the city id as the sakura type.
     */
    public SakuraListlRequest(int sakuraType, int cityId, int spotType, double lon, double lat, int locCityId, int page) {
        this(cityId, sakuraType, spotType, page);
        addKeyValue("lon", lon);
        addKeyValue("lat", lat);
        addKeyValue("loc_city_id", locCityId);
    }
}
