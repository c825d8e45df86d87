/*
 * Loads the whole photo home in one call from three city values.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.HomePageInfo;
import java.util.ArrayList;

/**
 * The photo home: banners, channels, rankings, cities and the world's newest pictures, for the shown city, the located city and the user's cities.
 */
public class LiveHomeRequest extends BaseNewLiveRequest<HomePageInfo> {

    public LiveHomeRequest(int cityId, int locCityId, ArrayList<Integer> cityIds) {
        super("forum/home/json/home_page");
        addKeyValue("city_id", cityId);
        addKeyValue("location_city_id", locCityId);
        // cityIds goes whole under city_ids; cityId and locCityId are sent separately even when
        // they name the same city.
        addKeyValue("city_ids", cityIds);
    }
}
