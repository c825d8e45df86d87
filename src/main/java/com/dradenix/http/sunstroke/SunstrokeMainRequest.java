/*
 * Posts a city id, and obRefreshType under the key type, to the main path and maps the answer into
 * SunstrokeMainBean.
 */
package com.dradenix.http.sunstroke;

import com.dradenix.http.sunstroke.bean.SunstrokeMainBean;

/**
 * 中暑首页: the four groups' levels, hourly and daily grades of a city.
 */
public class SunstrokeMainRequest extends SunstrokeBaseRequest<SunstrokeMainBean> {
    public SunstrokeMainRequest(long cityId, int obRefreshType) {
        super("main");
        addKeyValue("city_id", cityId);
        addKeyValue("type", obRefreshType);
    }
}
