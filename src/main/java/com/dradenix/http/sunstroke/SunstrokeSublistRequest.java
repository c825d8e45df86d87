/*
 * Posts the module number to subscribe/list and maps the user's subscriptions into
 * SunstrokeSubscribeBean.
 */
package com.dradenix.http.sunstroke;

import com.dradenix.http.sunstroke.bean.SunstrokeSubscribeBean;

/**
 * The user's heatstroke subscriptions of one module (0 = 中暑).
 */
public class SunstrokeSublistRequest extends SunstrokeBaseRequest<SunstrokeSubscribeBean> {
    public SunstrokeSublistRequest(int module) {
        super("subscribe/list");
        addKeyValue("module", module);
    }
}
