/*
 * Requests operation events for the current area's thunder-map page. When the request succeeds, it
 * looks up the one event placed in the thunder-detail region for that city and hands it to the
 * callback to show. A failed request or a missing event leaves the callback untouched.
 */
package com.dradenix.mjweather.thunderstorm;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.OperationEventUpdateListener;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;

class TsEventPresenter extends MJPresenter<TsEventCallback> {
    TsEventPresenter(TsEventCallback callback) {
        super(callback);
    }

    void loadThunderEvent() {
        AreaInfo areaInfo = MJAreaManager.getCurrentArea();
        // cityId falls back to -1 when no current area is known. The request still goes out with a
        // null area, and the later lookup uses -1 as its city key.
        int cityId = areaInfo == null ? -1 : areaInfo.cityId;
        OperationEventManager.getInstance().requestEvents(areaInfo, OperationEventPage.P_THUNDER_MAP.getPageStr(), new OperationEventUpdateListener() {
            @Override
            public void onSuccess() {
                // The lookup runs only inside onSuccess, so it reads what the manager holds after
                // this page's request; cityId must match the area the request was made for.
                OperationEvent event = OperationEventManager.getInstance().findEvent(new OperationEventPosition(cityId, OperationEventPage.P_THUNDER_MAP, OperationEventRegion.R_THUNDER_DETAIL));
                if (event != null) {
                    callback.showOperationEvent(event);
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }
}
