/*
 * Forwards service data from map events to a callback and can scroll an attached scroll view to
 * the bottom. Of the three map events it subscribes to, it acts only on service data loads; map
 * mode and marker changes are ignored. The scroll view is attached through setScrollerView, and
 * release drops both the callback and the scroll view, after which the null checks make every
 * method a no-op.
 */
package com.dradenix.mjweather.shorttimedetail.service;

import android.widget.ScrollView;

import com.amap.api.maps.model.LatLng;
import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.shorttimedetail.model.EventModel;
import com.dradenix.mjweather.shorttimedetail.model.MapMode;
import com.dradenix.mjweather.shorttimedetail.view.ShortScrollerView;
import com.dradenix.mjweather.shorttimedetail.weather.MapEventSubscriber;

public class ServicePresenter extends MJPresenter<ServicePresenter.ServiceCallback> implements MapEventSubscriber {
    private ShortScrollerView scrollerView;

    public ServicePresenter(ServiceCallback callback) {
        super(callback);
    }

    /**
     * Does nothing until a scroll view has been attached, or after release.
     */
    public void scrollToBottom() {
        if (scrollerView != null)
            scrollerView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    public void setScrollerView(ShortScrollerView scrollerView) {
        this.scrollerView = scrollerView;
    }

    @Override
    public void onMapModeChange(MapMode mode) {

    }

    @Override
    public void onMapClickedMarkerPositionChange(LatLng latLng, String province, String street, boolean isGpsLocation, AreaInfo areaInfo) {

    }

    @Override
    public void onServiceDataLoad(EventModel event) {
        if (callback != null)
            callback.showServiceData(event);
    }

    public void setLoadingVisible(boolean visiable) {
        if (callback != null)
            callback.setLoadingState(visiable);
    }

    /**
     * Clears both references so later events reaching this subscriber no longer touch the view
     * layer.
     */
    public void release() {
        callback = null;
        scrollerView = null;
    }

    public interface ServiceCallback extends MJPresenter.ICallback {
        void showServiceData(EventModel event);

        void setLoadingState(boolean loading);
    }
}
