/*
 * Fetches, for one city, the text shown before the admin application form; it carries only the
 * city id.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.CityAdminApplyDescriptionResult;

/**
 * What a city admin does, shown before applying.
 */
public class CityAdminApplyDescriptionRequest extends BaseNewLiveRequest<CityAdminApplyDescriptionResult> {

    public CityAdminApplyDescriptionRequest(long cityId) {
        super("forum/admin/json/apply_description");
        addKeyValue("city_id", cityId);
    }
}
