/*
 * Full-screen AQI map screen that hosts an AqiMapFullScreenViewControl and forwards the activity
 * lifecycle to it. The presenter's handleIntent first runs only after the map reports it has
 * loaded, and the retry button is wired at the same time. The IAqiMapView methods route the
 * presenter's calls to the map control, the title bar and the status layout.
 */
package com.dradenix.mjweather.aqi;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.control.AQIMapViewControl;
import com.dradenix.mjweather.aqi.control.AqiMapFullScreenViewControl;
import com.dradenix.mjweather.aqi.presenter.AqiMapPresenter;
import com.dradenix.mjweather.aqi.view.IAqiMapView;
import com.dradenix.mjweather.me.activity.MJMVPActivity;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.log.MJLogger;

public class AqiMapActivity extends MJMVPActivity<AqiMapPresenter> implements AQIMapViewControl.OnMapLoadListener, IAqiMapView {

    AQIMapViewControl mapControl;
    private MJMultipleStatusLayout statusLayout;
    MJTitleBar titleBar;

    /**
     * Retry repeats the same handleIntent call used after map load.
     */
    private void addListener() {
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().handleIntent(getIntent());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window format is set before super.onCreate and setContentView, so the window is
        // created translucent.
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aqi_map);

        LinearLayout root = (LinearLayout) findViewById(R.id.ll_container);
        titleBar = (MJTitleBar) findViewById(R.id.mj_title_bar);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);

        titleBar.setTitleText("空气质量地图");
        // The control is built, added to the layout and given savedInstanceState before the
        // listener and initMap, following the order shown.
        mapControl = new AqiMapFullScreenViewControl(this);
        mapControl.setTag("FullScreen");
        root.addView(mapControl.createView());
        mapControl.onCreate(savedInstanceState);
        // Registered before initMap so a load started by initMap can reach onMapLoad.
        mapControl.setOnMapLoadListener(this);
        mapControl.initMap();
        // The "AREA" extra is passed on as is, even when the intent has none and it is null.
        AreaInfo areaInfo = getIntent().getParcelableExtra("AREA");
        mapControl.fillData(areaInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapControl.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapControl.onLowMemory();
    }

    @Override
    public void onMapLoad() {
        // Presenter work and the retry listener both wait for the map load callback, so retry does
        // nothing before the map has loaded.
        getPresenter().handleIntent(getIntent());
        addListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapControl.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapControl.onResume();
        EventManager.getInstance().onEvent(EVENT_TAG.AQI_MAP_FULL_SHOW);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapControl.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any Throwable from the map's start is logged and shown as a toast, and the activity
        // closes instead of crashing.
        try {
            if (mapControl != null) {
                mapControl.onStart();
            }
        } catch (Throwable e) {
            MJLogger.e("AqiMapActivity", e);
            Toast.makeText(this, R.string.mapbox_map_load_error, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On stop the control only shows its mask; no stop call is forwarded.
        mapControl.showMapMask();
    }

    @Override
    protected AqiMapPresenter createPresenter() {
        return new AqiMapPresenter(this);
    }

    @Override
    public void hideLocationAction() {
        mapControl.setMyLocationButtonVisible(false);
    }

    @Override
    public void loadCityMap(LatLng target, boolean isClear) {
        mapControl.loadCityMap(target, isClear);
    }

    @Override
    public void loadCurrentLocation(boolean isLocationCity) {
        // Moves to the device location at a fixed zoom of 9.0; the flag is not read here.
        mapControl.moveToMyLocation(9.0F);
    }

    @Override
    public void setSubTitle(String subtitle) {
        titleBar.setSubTitleText(subtitle);
    }

    @Override
    public void setIsLocationCity(boolean isLocationCity) {
        mapControl.setIsLocationCity(isLocationCity);
    }

    @Override
    public void movePosition(LatLng target, float zoom) {
        mapControl.moveTo(target, zoom);
    }

    @Override
    public void showNetStatusView(boolean isShow) {
        // true shows the no-network state, false restores the map content.
        if (isShow) {
            statusLayout.showNoNetwork();
        } else {
            statusLayout.showContentView();
        }
    }
}
