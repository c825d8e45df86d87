/*
 * Requests the detail of the active typhoons, sending the position, city, typhoon number and rule
 * id.
 */
package com.dradenix.http.show;

/**
 * The active typhoons with their distance to the user: from the user's position when the city is
 * the located one, else from the city.
 */
public class TyphoonDetailInfoRequest extends ShowBaseRequest<TyphoonDetailList> {

    public TyphoonDetailInfoRequest(boolean isLocationCity, double latitude, double longitude, int cityId, String typhoonNum, int ruleId) {
        super("detail");
        // The flag goes out as 1 or 0, not true or false.
        addKeyValue("is_location", isLocationCity ? 1 : 0);
        addKeyValue("lat", latitude);
        addKeyValue("lon", longitude);
        addKeyValue("city_id", cityId);
        addKeyValue("typhoon_num", typhoonNum);
        addKeyValue("rule_id", ruleId);
    }
}
