/*
 * Builds the request for a city's weather cards. The city id and two flags are sent as integers in
 * a JSON POST body.
 */
package com.dradenix.http.card;

import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class CardEntitiesRequest extends CardBaseRequest<CardEntitiesResp> {
    public CardEntitiesRequest(int cityId, boolean isHaining, boolean isCN) {
        super("weather/get_weather_cards");
        addParam("city_id", cityId);
        // A true flag sends 0 and a false flag sends 1.
        addParam("is_sport", isHaining ? 0 : 1);
        // true sends 0 and false sends 2. The value 1 is never produced here.
        addParam("type", isCN ? 0 : 2);
    }

    @Override
    protected MJMethod getMethod() {
        return new POST_JSON();
    }
}
