/*
 * Stateless wrapper over the AQI HTTP requests. Each method builds a fresh request from its
 * arguments and executes it with the given callback, so results arrive only through that callback
 * and nothing is cached here.
 */
package com.dradenix.mjweather.aqi.presenter;

import com.dradenix.http.weather.GetApiPageRequest;
import com.dradenix.http.weather.GetAqiPointMapRequest;
import com.dradenix.http.weather.GetAqiRankRequest;
import com.dradenix.http.weather.entity.AqiDetailEntity;
import com.dradenix.http.weather.entity.AqiPointMapEntity;
import com.dradenix.http.weather.entity.CityRankEntity;
import com.dradenix.requestcore.MJHttpCallback;

public class AqiApi {

    public void getAqiDetail(int i, String latitude, String longitude, MJHttpCallback<AqiDetailEntity> textMJHttpCallback) {
        new GetApiPageRequest(i, latitude, longitude).execute(textMJHttpCallback);
    }

    /**
     * The three doubles pass through in order to GetAqiPointMapRequest, which sets their meaning.
     */
    public void getAqiPointMap(int i, double d, double d2, double d3, MJHttpCallback<AqiPointMapEntity> textMJHttpCallback) {
        new GetAqiPointMapRequest(i, d, d2, d3).execute(textMJHttpCallback);
    }

    public void getAqiRank(int i, MJHttpCallback<CityRankEntity> textMJHttpCallback) {
        new GetAqiRankRequest(i).execute(textMJHttpCallback);
    }

}
