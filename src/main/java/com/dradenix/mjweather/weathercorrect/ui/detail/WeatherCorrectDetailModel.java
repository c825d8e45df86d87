/*
 * Fetches the user's correction records over HTTP and passes the result to a RequestDataCallback.
 * On success the callback receives the response list. On failure it receives a fixed message, and
 * the exception is logged.
 */
package com.dradenix.mjweather.weathercorrect.ui.detail;

import com.dradenix.http.sfc.WeatherCorrectDetailRequest;
import com.dradenix.http.sfc.entity.WeatherCorrectDetailResp;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.log.MJLogger;

import java.util.List;

class WeatherCorrectDetailModel {
    private static final String TAG = "WeatherCorrectDetailModel";

    /**
     * A null callback is allowed: the request still runs, but its result is dropped, and failures
     * are still logged.
     */
    void requestData(final RequestDataCallback dataCallback) {
        new WeatherCorrectDetailRequest().execute(new MJBaseHttpCallback<WeatherCorrectDetailResp>() {

            @Override
            protected void onSuccess(WeatherCorrectDetailResp weatherCorrectDetailResp) {
                if (dataCallback != null) {
                    // The list is passed on as it is, even when null. WeatherCorrectDetailView
                    // shows the empty layout for a null list.
                    dataCallback.onDataLoaded(weatherCorrectDetailResp.list);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                if (dataCallback != null) {
                    dataCallback.onDataFailed("request correct detail data failure.");
                }
                MJLogger.e(TAG, e);
            }
        });
    }

    public interface RequestDataCallback {
        void onDataLoaded(List<WeatherCorrectDetailResp.CorrectDetail> list);

        void onDataFailed(String msg);
    }
}
