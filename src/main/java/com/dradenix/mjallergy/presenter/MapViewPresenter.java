/*
 * Loads map area data either by coordinates or by city id, using the two constructors of the same
 * AllergyMapRequest. Both paths apply the same acceptance check and report through MapCallback.
 * The int passed to onAreaLoaded tells which path produced the result. Any rejected response or
 * request error ends in onFail.
 */
package com.dradenix.mjallergy.presenter;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.allergy.AllergyMapRequest;
import com.dradenix.http.allergy.bean.AllergyAreaQueryBean;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.log.MJLogger;

public class MapViewPresenter extends MJPresenter<MapViewPresenter.MapCallback> {


    public MapViewPresenter(MapCallback callback) {
        super(callback);
    }

    public void loadAreaByLocation(double lat, double lon, int useSource) {
        new AllergyMapRequest(lat, lon, useSource).execute(new MJBaseHttpCallback<AllergyAreaQueryBean>() {
            @Override
            protected void onSuccess(AllergyAreaQueryBean response) {
                // A response that arrives but has a nonzero code or a null citys list is treated
                // as a failure. This lets onAreaLoaded rely on citys being non-null.
                if (response != null && response.getCode() == 0 && response.citys != null) {
                    // The flag 1 marks a result from a coordinate lookup.
                    callback.onAreaLoaded(response, 1);
                } else {
                    callback.onFail();
                }

            }

            @Override
            protected void onFailed(MJException e) {
                // The callback is told of the failure before the error is logged, the reverse of
                // the order in AllergyMainPresenter.
                callback.onFail();
                MJLogger.e("MapViewPresenter", e);
            }
        });
    }

    public void loadAreaById(long cityId) {
        new AllergyMapRequest(cityId).execute(new MJBaseHttpCallback<AllergyAreaQueryBean>() {
            @Override
            protected void onSuccess(AllergyAreaQueryBean response) {
                if (response != null && response.getCode() == 0 && response.citys != null) {
                    // The flag 0 marks a result from a lookup by city id.
                    callback.onAreaLoaded(response, 0);
                } else {
                    callback.onFail();
                }
            }

            @Override
            protected void onFailed(MJException e) {
                callback.onFail();
                MJLogger.e("MapViewPresenter", e);
            }
        });
    }

    public interface MapCallback extends MJPresenter.ICallback {
        void onAreaLoaded(AllergyAreaQueryBean areaBean, int type); // 0 为选择地区是传递进来  1 为定位呼叫

        void onFail();
    }
}
