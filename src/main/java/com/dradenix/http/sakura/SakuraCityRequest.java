/*
 * Requests the city names of one spot kind; cityType is sent under the spot_type key and is the
 * only parameter.
 */
package com.dradenix.http.sakura;

import com.dradenix.http.sakura.entity.SakuraCity;

/**
 * Names of the cities that have spots of one kind (0 China, 1 Japan).
 */
public class SakuraCityRequest extends SakuraBaseRequest<SakuraCity> {
    public SakuraCityRequest(int cityType) {
        super("citys");
        addKeyValue("spot_type", cityType);
    }
}
