/*
 * Opens the AQI map screen and prepares it. launch packs the area, coordinates, map time and a
 * flag into the intent, and handleIntent reads the same keys back to set the subtitle, load the
 * map at those coordinates and show or hide the location controls. Without a network, handleIntent
 * only shows the error view and skips the rest.
 */
package com.dradenix.mjweather.aqi.presenter;

import android.content.Context;
import android.content.Intent;

import com.amap.api.maps.model.LatLng;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.aqi.AqiMapActivity;
import com.dradenix.mjweather.aqi.view.IAqiMapView;
import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.tool.DeviceTool;

public class AqiMapPresenter extends BasePresenter<AqiApi, IAqiMapView> {

    public AqiMapPresenter(IAqiMapView iAqiMapView) {
        super(iAqiMapView);
    }

    private void showCityMap(LatLng lng, boolean isFromHistory) {
        mView.loadCityMap(lng, isFromHistory);
    }

    /**
     * Keys written here must match those read in handleIntent; the flag is stored under "LOC_FAIL"
     * and read back as isFromHistory.
     */
    public static void launch(Context context, AreaInfo area, double lat, double lng, String mapTime, boolean isFromHistory) {
        Intent intent = new Intent(context, AqiMapActivity.class);
        intent.putExtra("AREA", area);
        intent.putExtra("LAT", lat);
        intent.putExtra("LNG", lng);
        intent.putExtra("TIME", mapTime);
        intent.putExtra("LOC_FAIL", isFromHistory);
        context.startActivity(intent);
    }

    /**
     * A null area is treated like a non-location city, so the location action is hidden.
     */
    private void updateLocationState(AreaInfo area) {
        if (area != null && area.isLocation) {
            mView.setIsLocationCity(true);
        } else {
            mView.hideLocationAction();
            mView.setIsLocationCity(false);
        }
    }

    public void handleIntent(Intent intent) {
        boolean connected = DeviceTool.isNetworkAvailable();
        if (connected) {
            mView.showNetStatusView(false);
        } else {
            // 显示网络出错View
            mView.showNetStatusView(true);
            return;
        }
        AreaInfo area = intent.getParcelableExtra("AREA");
        // Missing coordinates default to -1, so the map then loads at (-1, -1).
        double latitude = intent.getDoubleExtra("LAT", -1);
        double longitude = intent.getDoubleExtra("LNG", -1);
        String mapTime = intent.getStringExtra("TIME");
        boolean isFromHistory = intent.getBooleanExtra("LOC_FAIL", false);
        mView.setSubTitle(mapTime);
        showCityMap(new LatLng(latitude, longitude), isFromHistory);
        updateLocationState(area);
    }

    @Override
    protected AqiApi createApi() {
        return new AqiApi();
    }
}
