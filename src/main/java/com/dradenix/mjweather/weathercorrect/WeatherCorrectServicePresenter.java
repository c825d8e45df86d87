/*
 * Requests the weather-correct page's operation events for one area and hands the banner event to
 * its callback. loadService sends the request. On success it picks the banner region from
 * isLocationArea and looks up the event for that city, page and region. On failure the callback
 * receives null and hides the banner.
 */
package com.dradenix.mjweather.weathercorrect;

import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.OperationEventUpdateListener;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;

/**
 * Loads the correction page's service banner: the located-city banner for the located city, the
 * other one for the rest.
 */
public class WeatherCorrectServicePresenter extends MJPresenter<WeatherCorrectServiceCallBack> {

    private final boolean isLocationArea;
    private final AreaInfo area;

    public WeatherCorrectServicePresenter(WeatherCorrectServiceCallBack callback, boolean isLocationArea, AreaInfo area) {
        super(callback);
        this.isLocationArea = isLocationArea;
        this.area = area;
    }

    public void loadService() {
        // No area gives city id -1 in the lookup; the id is taken once, before the request.
        final int cityId = area == null ? -1 : area.cityId;
        OperationEventManager.getInstance().requestEvents(area, OperationEventPage.P_WEATHER_CORRECT.getPageStr(), new OperationEventUpdateListener() {
            @Override
            public void onSuccess() {
                OperationEventRegion region = isLocationArea ? OperationEventRegion.R_WEATHER_CORRECT_BANNER_LOCATION
                        : OperationEventRegion.R_WEATHER_CORRECT_BANNER_NO_LOCATION;
                // Whatever findEvent returns goes straight to showService, which hides the banner
                // on null.
                callback.showService(OperationEventManager.getInstance().findEvent(new OperationEventPosition(cityId, OperationEventPage.P_WEATHER_CORRECT, region)));
            }

            @Override
            public void onFailed() {
                callback.showService(null);
            }
        });
    }
}
