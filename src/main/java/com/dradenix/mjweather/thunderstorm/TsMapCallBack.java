/*
 * Contract the map presenter uses to move the map, deliver loaded thunderstorm data, or report
 * that none is available.
 */
package com.dradenix.mjweather.thunderstorm;

import com.amap.api.maps.model.LatLng;
import com.dradenix.base.MJPresenter;
import com.dradenix.http.thunderstorm.TsMapResponse;

interface TsMapCallBack extends MJPresenter.ICallback {
    void moveToLocation(LatLng position);

    void onMapDataLoaded(TsMapResponse mapData);

    void onMapDataUnavailable();
}
