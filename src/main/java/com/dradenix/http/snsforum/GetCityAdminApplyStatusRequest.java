/*
 * Asks how far a city admin application has got, sending only the city id under the same key as
 * the apply request.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.GetCityAdminApplyStatusResult;

/**
 * The state of the user's application to admin a city.
 */
public class GetCityAdminApplyStatusRequest extends BaseNewLiveRequest<GetCityAdminApplyStatusResult> {

    public GetCityAdminApplyStatusRequest(long cityId) {
        super("forum/admin/json/apply_status");
        addKeyValue("city_id", cityId);
    }
}
