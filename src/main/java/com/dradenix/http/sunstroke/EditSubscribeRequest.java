/*
 * Sends the same city, type and rank fields as AddSubscribeRequest plus info.id, which names the
 * subscription to change; all fields are sent each time, not only those that changed.
 */
package com.dradenix.http.sunstroke;

import com.dradenix.http.sunstroke.bean.SunstrokeSubscribeBean;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Changes the subscription with the given id.
 */
public class EditSubscribeRequest extends SunstrokeBaseRequest<MJBaseRespRc> {
    public EditSubscribeRequest(int module, SunstrokeSubscribeBean.SubScraibeInfo info) {
        super("subscribe/edit");
        addKeyValue("module", module);
        addKeyValue("id", info.id);
        addKeyValue("city_id", info.cityId);
        addKeyValue("city_name", info.cityName);
        addKeyValue("type", info.type);
        addKeyValue("rank", info.rank);
    }
}
