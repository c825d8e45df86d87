/*
 * Collects the short-term detail page's operation entries for a city from OperationEventManager
 * into an EventModel. It also runs the short-data request and holds at most one request at a time.
 */
package com.dradenix.mjweather.shorttimedetail.model;

import android.text.TextUtils;

import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.http.sfc.ShortDataRequest;
import com.dradenix.http.sfc.forecast.ShortDataResp;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.requestcore.MJHttpCallback;

import java.util.ArrayList;

public class ShortDateModel {
    private ShortDataRequest request;

    /**
     * Always returns a model; fields stay null or false when the matching entry is missing or
     * filtered out.
     */
    public static EventModel getEventModel(int cityId) {
        EventModel model = new EventModel();
        OperationEvent rainEvent = OperationEventManager.getInstance().findEvent(new OperationEventPosition(cityId, OperationEventPage.P_SHORT_DETAIL, OperationEventRegion.R_SHORT_DETAIL_RAIN_MAP));
        // A rain event without linkParam is treated as absent.
        if (rainEvent != null && !TextUtils.isEmpty(rainEvent.linkParam)) {
            model.mRain = rainEvent;
        }
        MeServiceEntity.EntranceRegionResListBean data = OperationEventManager.getInstance().findRegionBean(new OperationEventPosition(cityId, OperationEventPage.P_SHORT_DETAIL, OperationEventRegion.R_SHORT_DETAIL_SERVICE_TOP_CONTENT));
        if (data != null) {
            ArrayList<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> entrance_res_list = data.entrance_res_list;
            // Service entries are kept only when there are at least two, so a list of one leaves
            // mEvents null.
            if (entrance_res_list != null && entrance_res_list.size() >= 2) {
                model.mEvents = data.entrance_res_list;
            }
        }
        OperationEvent thunderMapEvent = OperationEventManager.getInstance().findEvent(new OperationEventPosition(cityId, OperationEventPage.P_SHORT_DETAIL, OperationEventRegion.R_SHORT_DETAIL_THUNDER_MAP));
        if (thunderMapEvent != null) {
            model.mHasThunderStormEntry = true;
        }
        return model;
    }

    public void requestShortData(double latitude, double longitude, MJHttpCallback<ShortDataResp> callback) {
        // Cancels the previous request before replacing it, so repeated calls keep just the latest
        // one in the field.
        if (request != null) {
            request.cancel();
        }
        // The constructor takes longitude first, the reverse of this method's parameter order.
        request = new ShortDataRequest(longitude, latitude);
        request.enqueue(callback);
    }
}
