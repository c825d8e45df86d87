/*
 * Connects the detail model to WeatherCorrectDetailView. loadData checks the network and shows the
 * loading state before starting a request. callback5 forwards results to the inherited callback
 * field, which detach sets to null. Because of that, every use checks it for null, and responses
 * that arrive after detach are dropped.
 */
package com.dradenix.mjweather.weathercorrect.ui.detail;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.sfc.entity.WeatherCorrectDetailResp;
import com.dradenix.tool.DeviceTool;

import java.util.List;

class WeatherCorrectDetailPresenter extends MJPresenter<WeatherCorrectDetailView> {
    private WeatherCorrectDetailModel model;
    /**
     * Created once in the constructor and reused for every load, so repeated retries do not create
     * new listeners.
     */
    private WeatherCorrectDetailModel.RequestDataCallback callback5;

    WeatherCorrectDetailPresenter(WeatherCorrectDetailView viewIml) {
        super(viewIml);
        model = new WeatherCorrectDetailModel();
        createCallback();
    }

    private void createCallback() {
        callback5 = new WeatherCorrectDetailModel.RequestDataCallback() {
            @Override
            public void onDataLoaded(List<WeatherCorrectDetailResp.CorrectDetail> list) {
                // A null callback means the presenter was detached while the request was running.
                if (callback != null) {
                    callback.showDetails(list);
                }
            }

            @Override
            public void onDataFailed(String msg) {
                if (callback != null) {
                    callback.showError();
                }
            }
        };
    }

    public void detach() {
        this.callback = null;
    }


    /**
     * Without a network connection, the network-error state is shown and no request is sent.
     * Otherwise the loading state is shown before the request starts.
     */
    void loadData() {
        if (!DeviceTool.isNetworkAvailable()) {
            if (callback != null) {
                callback.showNetworkError();
            }
            return;
        }
        if (callback != null) {
            callback.showLoading();
        }
        model.requestData(callback5);
    }


}
