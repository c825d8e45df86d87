/*
 * Posts a new subscription by copying cityId, cityName, type and rank out of a SubScraibeInfo,
 * together with the module number. info.id is not sent here; the edit and cancel requests are the
 * ones that send it.
 */
package com.dradenix.http.sunstroke;

import com.dradenix.http.sunstroke.bean.SunstrokeSubscribeBean;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Adds a subscription: city, group type and the lowest level that is pushed.
 */
public class AddSubscribeRequest extends SunstrokeBaseRequest<MJBaseRespRc> {
    public AddSubscribeRequest(int module, SunstrokeSubscribeBean.SubScraibeInfo info) {
        super("subscribe/add");
        addKeyValue("module", module);
        addKeyValue("city_id", info.cityId);
        addKeyValue("city_name", info.cityName);
        addKeyValue("type", info.type);
        addKeyValue("rank", info.rank);
    }
}
