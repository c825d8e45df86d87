/*
 * Holds the location to show, read once at construction from the stored history of AMap locations.
 * That location serves both for centering the map and as the coordinates of the thunderstorm map
 * request. Responses reach onMapDataLoaded only when they are OK and carry at least one grid
 * block; every other outcome, including a failed request, goes to onMapDataUnavailable.
 */
package com.dradenix.mjweather.thunderstorm;

import com.amap.api.maps.model.LatLng;
import com.dradenix.base.MJPresenter;
import com.dradenix.http.thunderstorm.TsMapRequest;
import com.dradenix.http.thunderstorm.TsMapResponse;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.AppDelegate;

class TsMapPresenter extends MJPresenter<TsMapCallBack> {
    private LatLng location = null;

    TsMapPresenter(TsMapCallBack callback) {
        super(callback);
        // The location is read only here, so later location changes are not seen by this presenter
        // instance.
        MJLocation location = HistoryLocationHelper.getHistoryLocation(AppDelegate.getAppContext(), MJLocationSource.AMAP_LOCATION);
        this.location = new LatLng(location.getLatitude(), location.getLongitude());
    }

    void loadMapData() {
        TsMapRequest request = new TsMapRequest(location.latitude, location.longitude);
        request.execute(new MJHttpCallback<TsMapResponse>() {
            @Override
            protected void onSuccess(TsMapResponse data) {
                // An empty or null grid list counts as unavailable, so onMapDataLoaded always
                // receives a non-empty list.
                if (data != null && data.OK() && data.grid_point_list != null && data.grid_point_list.size() > 0) {
                    callback.onMapDataLoaded(data);
                } else {
                    callback.onMapDataUnavailable();
                }
            }

            @Override
            protected void onFailed(MJException e) {
                callback.onMapDataUnavailable();

            }
        });
    }

    void centerMapOnLocation() {
        callback.moveToLocation(location);
    }
}
