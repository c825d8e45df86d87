package com.dradenix.http.sakura;

import com.dradenix.http.sakura.entity.SakuraCity;

/**
 * Names of the cities that have spots.
 */
public class SakuraCityRequest extends SakuraBaseRequest<SakuraCity> {
    public SakuraCityRequest(int cityType) {
        super("citys");
        addKeyValue("city_type", cityType);
    }
}
