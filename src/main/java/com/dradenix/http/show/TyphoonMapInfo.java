/*
 * Answer of TyphoonMapInfoRequest, holding the typhoon's position and the three lists the map
 * draws.
 */
package com.dradenix.http.show;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Answer of the typhoon map request: the typhoon's position, its past track, its forecast track
 * and its wind circles.
 */
public class TyphoonMapInfo extends MJBaseRespRc {
    public String typhoon_name;
    public double typhoon_latitude;
    public double typhoon_longitude;
    public List<TyphoonMapDetail> typhoon_point_info_list;
    public List<TyphoonForecast> typhoon_forecase_list;
    public List<WindCircle> wind_circle_list;

    @Override
    public String toString() {
        // Prints list sizes rather than contents, with a null list shown as 0, so logging never
        // walks the lists; wind circles are left out.
        return "TyphoonMapInfo{name=" + typhoon_name + ", lat=" + typhoon_latitude + ", lon=" + typhoon_longitude
                + ", points=" + (typhoon_point_info_list == null ? 0 : typhoon_point_info_list.size())
                + ", forecasts=" + (typhoon_forecase_list == null ? 0 : typhoon_forecase_list.size()) + "}";
    }
}
