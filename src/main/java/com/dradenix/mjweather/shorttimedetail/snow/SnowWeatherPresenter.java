/*
 * Loads the snow level and description and decides whether the snow operation entry is shown. The
 * first load passes coordinates 0,0 with the flag true; marker clicks reload at the clicked point
 * with the flag false, but only while the tracked map mode is SNOW. Results arrive in
 * onDetailLoaded, and load failures are ignored. For the operation entry, it requests events for
 * the location city at the short-detail snow region, and once the request succeeds it looks up the
 * event again and reports whether it has entrance resources.
 */
package com.dradenix.mjweather.shorttimedetail.snow;

import com.amap.api.maps.model.LatLng;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.snow.bean.SnowDetailResp;
import com.dradenix.mjsnowmodule.ShortSnowDataModel;
import com.dradenix.mjsnowmodule.SnowWeatherCallBack;
import com.dradenix.mjweather.shorttimedetail.model.EventModel;
import com.dradenix.mjweather.shorttimedetail.model.MapMode;
import com.dradenix.mjweather.shorttimedetail.weather.MapEventSubscriber;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.OperationEventUpdateListener;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.requestcore.MJException;

public class SnowWeatherPresenter extends MJPresenter<SnowWeatherCallBack>
        implements MapEventSubscriber, ShortSnowDataModel.LoadSnowDataCallBack, OperationEventUpdateListener {
    /**
     * Starts as RADAR, so marker clicks load nothing until onMapModeChange switches it to SNOW.
     */
    private MapMode mapMode = MapMode.RADAR;
    private ShortSnowDataModel snowDataModel = new ShortSnowDataModel();

    public SnowWeatherPresenter(SnowWeatherCallBack callback) {
        super(callback);
    }

    @Override
    public void onDetailLoaded(SnowDetailResp detail) {
        // Only a non-null response that reports OK reaches the view; other responses are dropped
        // silently.
        if (detail != null && detail.OK()) {
            callback.onWeatherResult(detail.snow_level, detail.snow_desc);
        }
    }

    @Override
    public void onDetailFailed(MJException ex) {

    }

    void refresh() {
        loadSnowData();
    }

    void loadSnowData() {
        snowDataModel.loadSnowData(0d, 0d, this, true);
    }

    void registerOperationListener() {
        int mLocCityId = MJAreaManager.getLocationCityId();
        // The same city, page and region are built again in onSuccess; both must match for
        // findEvent to locate the requested event.
        OperationEventPosition possition = new OperationEventPosition(mLocCityId, OperationEventPage.P_SHORT_DETAIL
                , OperationEventRegion.R_SHORT_DETAIL_SNOW_SUB);
        OperationEventManager.getInstance().requestForPosition(possition, this);
    }

    @Override
    public void onMapClickedMarkerPositionChange(LatLng latLng, String province, String street, boolean isGpsLocation, AreaInfo areaInfo) {
        if (mapMode == MapMode.SNOW) {
            snowDataModel.loadSnowData(latLng.latitude, latLng.longitude, this, false);
        }
    }

    @Override
    public void onMapModeChange(MapMode mode) {
        this.mapMode = mode;
    }

    @Override
    public void onServiceDataLoad(EventModel event) {
    }


    @Override
    public void onSuccess() {
        int mLocCityId = MJAreaManager.getLocationCityId();
        OperationEventPosition possition = new OperationEventPosition(mLocCityId,
                OperationEventPage.P_SHORT_DETAIL, OperationEventRegion.R_SHORT_DETAIL_SNOW_SUB);
        OperationEvent event = OperationEventManager.getInstance().findEvent(possition);
        // The entry is shown only for an event with a non-empty entranceResList; a null event, a
        // null list or an empty list hides it.
        if (event != null && event.entranceResList != null && !event.entranceResList.isEmpty()) {
            callback.onRequestFinished(true);
        } else {
            callback.onRequestFinished(false);
        }
    }

    @Override
    public void onFailed() {

    }
}
