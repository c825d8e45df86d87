/*
 * Sends the admin application form for a city, with every field passed on unchanged.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.CityAdminApplyResult;

/**
 * Applies to be the admin of a city's channel.
 */
public class CityAdminApplyRequest extends BaseNewLiveRequest<CityAdminApplyResult> {

    public CityAdminApplyRequest(long cityId, String name, String age, String job, String phone, String introduce) {
        super("forum/admin/json/apply");
        addKeyValue("city_id", cityId);
        addKeyValue("name", name);
        // age goes as a string, so the constructor makes no number check, and phone and introduce
        // are not validated either.
        addKeyValue("age", age);
        addKeyValue("job", job);
        addKeyValue("phone", phone);
        addKeyValue("introduce", introduce);
    }
}
