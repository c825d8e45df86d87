/*
 * Builds the home request of a tab in two forms: city, tab and client index alone, or the same
 * three keys with lon and lat added.
 */
package com.dradenix.http.sakura;

import com.dradenix.http.sakura.entity.SakuraHomeInfo;

/**
 * 赏樱首页 of a tab (0 China, 1 Japan): the hot spots and whether the user has subscriptions;
 * with a location the spots are the nearest ones.
 */
public class SakuraHomeRequest extends SakuraBaseRequest<SakuraHomeInfo> {
    public SakuraHomeRequest(int cityId, int tabCode, int clientIndex) {
        super("home");
        addKeyValue("city_id", cityId);
        addKeyValue("tab_code", tabCode);
        addKeyValue("client_index", clientIndex);
    }

    public SakuraHomeRequest(double lon, double lat, int cityId, int tabCode, int clientIndex) {
        // Chains to the first constructor, so both forms share the path and the three base keys;
        // only this form adds the position.
        this(cityId, tabCode, clientIndex);
        addKeyValue("lon", lon);
        addKeyValue("lat", lat);
    }
}
