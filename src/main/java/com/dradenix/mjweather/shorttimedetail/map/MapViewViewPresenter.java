/*
 * Runs the map screen's background work and routes each result to the view. The view is held only
 * through a weak reference and receives the presenter in the constructor, so the view keeps the
 * presenter alive but not the reverse. Reverse geocoding, tile, radar and event requests each run
 * asynchronously. Every callback fetches the view again and drops the result when it is gone, and
 * all but the event callback also drop it while the view is not resumed.
 */
package com.dradenix.mjweather.shorttimedetail.map;

import androidx.annotation.Nullable;

import com.amap.api.maps.model.LatLng;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.rdimg.SFCRadarRequest;
import com.dradenix.http.rdimg.SFCRadarResp;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.MJOnReGeoCodeSearchListener;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.geo.MJLatLonPoint;
import com.dradenix.location.geo.MJReGeoCodeQuery;
import com.dradenix.location.geo.MJReGeoCodeResult;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjweather.shorttime.moji.TileData;
import com.dradenix.mjweather.shorttime.moji.TileJsonResp;
import com.dradenix.mjweather.shorttime.moji.TileRequest;
import com.dradenix.mjweather.shorttimedetail.model.EventModel;
import com.dradenix.mjweather.shorttimedetail.model.ShortDateModel;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventUpdateListener;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.tool.log.MJLogger;

import java.lang.ref.WeakReference;

public class MapViewViewPresenter implements MapViewContracts.IMapViewPresenter {
    /**
     * Weak so that a pending request callback does not keep a closed screen in memory; every use
     * reads it again through getView because it can clear at any time.
     */
    private WeakReference<MapViewContracts.IMapView> viewRef;
    private MJLocationManager locationManager;
    private MJOnReGeoCodeSearchListener reGeoCodeListener;

    public MapViewViewPresenter(MapViewContracts.IMapView view) {
        this.viewRef = new WeakReference<>(view);
        // locationManager is still null at this point, so a reGeocode call made from inside
        // setPresenter would throw NullPointerException.
        view.setPresenter(this);
        initListeners();
    }

    @Nullable
    private MapViewContracts.IMapView getView() {
        return viewRef.get();
    }

    private void initListeners() {
        locationManager = new MJLocationManager();
        // One listener is built here and shared by every reGeocode call, so results from
        // overlapping lookups all pass through the same checks.
        reGeoCodeListener = new MJOnReGeoCodeSearchListener() {
            @Override
            public void onReGeoCodeSearched(MJReGeoCodeResult result, int rCode) {
                if (getView() == null || !getView().isResumed()) {
                    return;
                }
                // Only code 1000 with a non-null result is passed on as success; any other code,
                // or a null result, goes to onGeoFail.
                if (rCode == 1000 && result != null) {
                    getView().onGeoSuccess(result, rCode);
                } else {
                    getView().onGeoFail();
                }
            }
        };
    }

    @Override
    @Nullable
    public MJLocation getLocation() {
        // Returns the last stored AMap-sourced location from history rather than starting a new
        // fix, and null when the view is gone.
        return getView() != null ? HistoryLocationHelper.getHistoryLocation(getView().getContext(), MJLocationSource.AMAP_LOCATION) : null;
    }

    @Override
    public void reGeocode(LatLng cameraPosition) {
        // Skips the lookup entirely when the view is gone, paused or has no context, so no geocode
        // callback follows.
        if (getView() == null || !getView().isResumed() || getView().getContext() == null) {
            return;
        }
        MJLatLonPoint latLonPoint = new MJLatLonPoint(cameraPosition.latitude, cameraPosition.longitude);
        MJReGeoCodeQuery reGeoCodeQuery = new MJReGeoCodeQuery(latLonPoint, 0);
        // Passes the application context so the asynchronous lookup does not hold on to the view's
        // own context.
        locationManager.reGeoCode(getView().getContext().getApplicationContext(), reGeoCodeQuery, reGeoCodeListener);
    }

    @Override
    public void loadEvent(AreaInfo areaInfo) {
        // A null area still triggers the request, but events are then looked up under city id -1.
        // The id is captured here so the callback reads the same value.
        final int cityId = areaInfo != null ? areaInfo.cityId : -1;
        OperationEventManager.getInstance().requestEvents(areaInfo, OperationEventPage.P_SHORT_DETAIL.getPageStr(), new OperationEventUpdateListener() {
            @Override
            public void onSuccess() {
                // Unlike the other callbacks, this one does not check isResumed, so events can
                // reach a paused view.
                if (viewRef.get() != null) {
                    EventModel eventModel = ShortDateModel.getEventModel(cityId);
                    if (eventModel != null) {
                        viewRef.get().showEvent(eventModel);
                    }
                }
            }

            @Override
            public void onFailed() {

            }
        });

    }

    @Override
    public void requestTile() {
        TileRequest tileRequest = new TileRequest();
        tileRequest.enqueue(new MJHttpCallback<TileJsonResp>() {
            @Override
            protected void onSuccess(TileJsonResp value) {
                MJLogger.i("MapViewViewPresenter", "requestTile onSuccess ");
                // Results that buildTileData cannot turn into TileData are dropped without notice,
                // and failures are only logged.
                TileData tileData = TileRequest.buildTileData(value);
                if (tileData != null) {
                    if (getView() != null && getView().isResumed() && getView().getContext() != null) {
                        getView().showTileData(tileData);
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {
                MJLogger.i("MapViewViewPresenter", "requestTile onFailed ");
            }
        });
    }

    @Override
    public void requestRadar(double latitude, double longitude) {
        // Both failure callbacks below end in onRadarError, so the view sees one error path
        // whether the request failed or returned an error result.
        new SFCRadarRequest(10,latitude, longitude).enqueue(new MJHttpCallback<SFCRadarResp>() {
            @Override
            protected void onResultFailure(IResult entity) {
                if (getView() == null || !getView().isResumed()) {
                    return;
                }
                getView().onRadarError();
            }

            @Override
            public void onSuccess(SFCRadarResp sfcRadarResp) {
                if (getView() == null || !getView().isResumed()) {
                    return;
                }
                getView().showRadarData(sfcRadarResp);
            }

            @Override
            protected void onFailed(MJException e) {
                if (getView() == null || !getView().isResumed()) {
                    return;
                }
                getView().onRadarError();
            }
        });
    }
}
