/*
 * Sends no parameters; posts to the citys path and maps the answer into SunstrokeCitysBean.
 */
package com.dradenix.http.sunstroke;

import com.dradenix.http.sunstroke.bean.SunstrokeCitysBean;

/**
 * Cities that have a heatstroke forecast.
 */
public class SunstrokeCitysRequest extends SunstrokeBaseRequest<SunstrokeCitysBean> {
    public SunstrokeCitysRequest() {
        super("citys");
    }
}
