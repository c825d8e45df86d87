/*
 * Fetches allergy map cities, either by city id or by coordinates and level.
 */
package com.dradenix.http.allergy;

import com.dradenix.http.allergy.bean.AllergyAreaQueryBean;

/**
 * @Description 首页过敏地图
 */

public class AllergyMapRequest extends AllergyBaseRequest<AllergyAreaQueryBean> {
    public AllergyMapRequest(long cityId) {
        super("get_allergy_citys");
        addKeyValue("city_id", cityId);
    }

    /**
     * This form sends longitude, latitude and level in place of a city id.
     */
    public AllergyMapRequest(double longitude, double latitude, int level) {
        super("get_allergy_citys");
        addKeyValue("lon", longitude);
        addKeyValue("lat", latitude);
        addKeyValue("level", level);
    }
}
