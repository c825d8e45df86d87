/*
 * Posts only the module and info.id; every other SubScraibeInfo field is ignored, so info.id must
 * be set for the cancel to name a subscription.
 */
package com.dradenix.http.sunstroke;

import com.dradenix.http.sunstroke.bean.SunstrokeSubscribeBean;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Cancels the subscription with the given id.
 */
public class CancelSubscribeRequest extends SunstrokeBaseRequest<MJBaseRespRc> {
    public CancelSubscribeRequest(int module, SunstrokeSubscribeBean.SubScraibeInfo info) {
        super("subscribe/cancel");
        addKeyValue("module", module);
        addKeyValue("id", info.id);
    }
}
