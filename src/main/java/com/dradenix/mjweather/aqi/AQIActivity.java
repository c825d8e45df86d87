/*
 * Shows a city's air-quality detail screen, built from a stack of view controls. onCreate creates
 * the controls into a header and a bottom layout and asks AqiPresenter to load data. The presenter
 * then calls the IAqiView fill, show and hide methods to fill or hide each control. Once
 * hadFillAllViews runs, sharing is enabled and a map control is created, inserted into the
 * container and driven through its lifecycle by hand. Later activity lifecycle callbacks are
 * forwarded to the map only when it exists. The shared controls list is destroyed as a whole in
 * onDestroy. The camera button builds preview info from the title, the cake control and seven
 * forecast points.
 */
package com.dradenix.mjweather.aqi;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.http.weather.entity.AqiBean;
import com.dradenix.http.weather.entity.AqiDetailEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.control.AQIAdViewControl;
import com.dradenix.mjweather.aqi.control.AQICakeViewControl;
import com.dradenix.mjweather.aqi.control.AQIForecastViewControl;
import com.dradenix.mjweather.aqi.control.AQIGapViewControl;
import com.dradenix.mjweather.aqi.control.AQIMapViewControl;
import com.dradenix.mjweather.aqi.control.AQINearViewControl;
import com.dradenix.mjweather.aqi.control.AQIParamViewControl;
import com.dradenix.mjweather.aqi.control.AQIRankViewControl;
import com.dradenix.mjweather.aqi.control.AqiBannerViewControl;
import com.dradenix.mjweather.aqi.control.AqiLiveTipViewControl;
import com.dradenix.mjweather.aqi.entity.AqiPreviewInfo;
import com.dradenix.mjweather.aqi.presenter.AqiPresenter;
import com.dradenix.mjweather.aqi.view.IAqiView;
import com.dradenix.mjweather.aqi.widget.FloatScrollView;
import com.dradenix.mjweather.aqi.widget.ITrendData;
import com.dradenix.mjweather.dailydetail.ObservableScrollView;
import com.dradenix.mjweather.helper.UIHelper;
import com.dradenix.mjweather.me.MJMVPPageLoadActivity;
import com.dradenix.mjweather.setting.fragment.SettingDevelopConsoleFragment;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.FunctionStat;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.viewcontrol.IViewControl;
import com.dradenix.viewcontrol.MJViewControl;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that implements the AQI view callbacks for its presenter, the map-load callback and
 * several scroll listeners. Of the scroll callbacks, only onScrollEnd does any work.
 */
@Router
public class AQIActivity extends MJMVPPageLoadActivity<AqiPresenter> implements IAqiView, ObservableScrollView.OnScrollListener, ObservableScrollView.ScrollViewStrictListener, AQIMapViewControl.OnMapLoadListener, FloatScrollView.OnScrollChangeListener {
    private static final String TAG = "AQIActivity";
    private View cameraView;
    private MJTitleBar titleBar;
    private FloatScrollView scrollContainer;
    private LinearLayout headerLayout;
    private LinearLayout bottomLayout;
    MJViewControl<AqiBean> paramControl;
    AQICakeViewControl cakeControl;
    AqiBannerViewControl bannerControl;
    AQIRankViewControl rankControl;
    AQIForecastViewControl forecastControl;
    AqiLiveTipViewControl liveTipControl;
    AQIMapViewControl mapControl;
    AQINearViewControl nearControl;
    AQIAdViewControl adControl;
    private AQIGapViewControl gapControl;

    /**
     * Holds every control created in initViews, plus the map control once it is added, so that
     * onDestroy can destroy each one. This is separate from the three-item list that
     * collectControls builds for sharing.
     */
    private List<MJViewControl> controls = new ArrayList<>();
    private LinearLayout containerLayout;
    Bundle savedState;
    private FunctionStat functionStat;
    /**
     * Set only after the map view has been inserted and started, so any later call to
     * initMapControl does nothing.
     */
    private boolean mapLoaded = false;
    /**
     * Used by loadCityMap, which waits twice this value, 1000 ms, before moving the map.
     */
    private int mapLoadDelay = 500; //地图加载延时

    /**
     * Reads the current title, the cake control's value and colour level, and the presenter's city
     * AQI level. No value here can be null, because every branch assigns a new object.
     */
    private AqiPreviewInfo buildPreviewInfo() {
        AqiPreviewInfo info = new AqiPreviewInfo();
        AQICakeViewControl cake = cakeControl;
        boolean oversized = UIHelper.isEllipsized(titleBar.getTitleView());
        String tmpStr = titleBar.getTitleText();
        // A title is shortened only when the title view is ellipsized and the text is longer than
        // six characters. For example, a 10-character "ABCDEFGHIJ" becomes "ABC...HIJ", keeping
        // the first three and last three characters.
        if (oversized && tmpStr.length() > 6) {
            info.location = tmpStr.substring(0, 3) + "..." + tmpStr.substring(tmpStr.length() - 3, tmpStr.length());
        } else {
            info.location = tmpStr;
        }
        info.objectName = "PM 2.5";
        info.value = cake.getAqiValue();
        info.aqiLevel = cake.getColourLevel();
        info.aqiLevelDesc = getPresenter().getCityAqi().level;
        info.datas = buildPreviewPoints();
        return info;
    }

    /**
     * Returns an empty list when the forecast chart has fewer than seven points. Otherwise it
     * returns exactly seven points.
     */
    private List<AqiPreviewHelper.AqiPoint> buildPreviewPoints() {
        List<ITrendData> datas = forecastControl.getChartData();
        long currentTime = System.currentTimeMillis();
        int size = datas.size();
        int index = -1;
        List<AqiPreviewHelper.AqiPoint> previewDatas = new ArrayList<>();
        if (size >= 7) {
            // minOffset is seeded with the first point's distance from now, so index changes only
            // when a later point is strictly closer. If point 0 is nearest, index stays -1 and the
            // fallback picks points 0 to 6.
            int minOffset = (int) Math.abs(datas.get(0).getTimestamp() - currentTime);
            for (int i = 0; i < size; i++) {
                ITrendData data = datas.get(i);
                int offset = (int) Math.abs(data.getTimestamp() - currentTime);
                if (offset < minOffset) {
                    minOffset = offset;
                    index = i;
                }
            }
            MJLogger.d(TAG, "getLastAqiInfo: index is " + index);
            // seven points centred on the one closest to now, otherwise the first seven
            List<ITrendData> adjacent = index >= 3 && index <= size - 4 ?
                    datas.subList(index - 3, index + 3 + 1) :
                    datas.subList(0, 7);
            // Each preview point copies the trend point's timestamp, value and level.
            for (ITrendData data : adjacent) {
                previewDatas.add(new AqiPreviewHelper.AqiPoint(data.getTimestamp(), data.value(), data.getLevel()));
            }
        }
        return previewDatas;
    }

    /**
     * Builds a new list of only the cake, param and forecast controls, in that order, for the
     * presenter's share call.
     */
    private List<MJViewControl> collectControls() {
        List<MJViewControl> controls = new ArrayList<>();
        controls.add(cakeControl);
        controls.add(paramControl);
        controls.add(forecastControl);
        return controls;
    }

    /**
     * Must run after super.onCreate has set the content layout, since it looks up views and
     * creates every control the fill methods use.
     */
    private void initViews() {
        containerLayout = findViewById(R.id.ll_container);
        headerLayout = findViewById(R.id.ll_aqi_header);
        bottomLayout = findViewById(R.id.ll_aqi_bottom);
        titleBar = findViewById(R.id.mj_title_bar);
        scrollContainer = (FloatScrollView) findViewById(R.id.aqi_activity_scroller_container);
        cameraView = findViewById(R.id.iv_camera);
        cameraView.setBackgroundDrawable(new MJStateDrawable(R.drawable.icon_aqi_camera, 1));
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.share_selector) {
            @Override
            public void onClick(View v) {
                getPresenter().share(collectControls());
            }
        });
        // Index 0 is the share action added just above. It stays disabled until hadFillAllViews
        // enables it.
        titleBar.setActionEnabled(0, false);
        scrollContainer.setOnScrollChangeListener(this);
        cakeControl = new AQICakeViewControl(this);
        paramControl = new AQIParamViewControl(this);
        gapControl = new AQIGapViewControl(this);
        bannerControl = new AqiBannerViewControl(this);
        rankControl = new AQIRankViewControl(this);
        forecastControl = new AQIForecastViewControl(this);
        liveTipControl = new AqiLiveTipViewControl(this);
        nearControl = new AQINearViewControl(this);
        adControl = new AQIAdViewControl(this);
        // The order of these addView calls sets the on-screen order in the header: cake, param,
        // gap, banner, forecast, ad, live tip, rank.
        controls.add(cakeControl);
        headerLayout.addView(cakeControl.createView());
        controls.add(paramControl);
        headerLayout.addView(paramControl.createView());
        controls.add(gapControl);
        headerLayout.addView(gapControl.createView());
        controls.add(bannerControl);
        headerLayout.addView(bannerControl.createView());
        controls.add(forecastControl);
        headerLayout.addView(forecastControl.createView());
        controls.add(adControl);
        headerLayout.addView(adControl.createView());
        controls.add(liveTipControl);
        headerLayout.addView(liveTipControl.createView());
        controls.add(rankControl);
        headerLayout.addView(rankControl.createView());
        // The near-station list is the only control placed in the bottom layout.
        controls.add(nearControl);
        bottomLayout.addView(nearControl.createView());
        // The float scroller is given both layouts so it can manage the header and bottom areas
        // together.
        scrollContainer.setViews(headerLayout, bottomLayout);
        ImageView bgView = (ImageView) findViewById(R.id.iv_bk);
        getPresenter().loadBackgroundImage(bgView);
    }


    private void addListener() {
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports "0" when the info object exists and "1" otherwise, then opens the camera
                // screen with the info.
                AqiPreviewInfo info = buildPreviewInfo();
                if (info != null) {
                    EventManager.getInstance().notifyEvent(EVENT_TAG.AQI_PIC_INFO_GET, "0");  //0表示存在，1表示不存在
                } else {
                    EventManager.getInstance().notifyEvent(EVENT_TAG.AQI_PIC_INFO_GET, "1");
                }
                AqiCameraActivity.gotoAqiCameraActivity(AQIActivity.this, info);
            }
        });
    }

    /**
     * Creates the map control only once. The timestamp is set before the view is built.
     */
    private void initMapControl() {
        if (!mapLoaded) {
            mapControl = new AQIMapViewControl(AQIActivity.this);
            mapControl.setOnMapLoadListener(AQIActivity.this);
            mapControl.setTag("Main");
            mapControl.setTimestamp(getPresenter().getUpdateTimestamp());
            View mapView = null;
            // If view creation throws, the control is nulled, an error toast is shown and the
            // activity finishes. The null checks below then return before anything is added.
            try {
                mapView = mapControl.createView();
            } catch (Throwable e) {
                mapControl = null;
                MJLogger.e(TAG, e);
                Toast.makeText(AQIActivity.this, R.string.mapbox_map_load_error, Toast.LENGTH_LONG).show();
                finish();
            }
            if (mapView == null) {
                return;
            }
            if (mapControl == null) {
                return;
            }
            // The control is added to the list only after the view exists, so onDestroy reaches
            // the map only when it was actually inserted.
            controls.add(mapControl);
            int lastPost = containerLayout.getChildCount();
            // Inserts the map before the container's current last child. For example, with three
            // children the map takes index 2 and the former third child moves to index 3.
            containerLayout.addView(mapView, lastPost - 1);
            // The map control is driven through create, init, start and resume here because it is
            // added after the activity's own lifecycle callbacks have already run.
            mapControl.onCreate(savedState);
            // The saved state kept from onCreate is handed to the map here. The map is filled with
            // the presenter's area only after it has been resumed.
            mapControl.initMap();
            mapControl.onStart();
            mapControl.onResume();
            mapControl.fillData(getPresenter().getArea());
            mapLoaded = true;
        }
    }

    /**
     * With true, the result of JCVideoPlayer.backPress() decides whether back is consumed by the player;
     * with false, JCVideoPlayer.goOnPlayOnResume() is called and false is returned.
     */
    private boolean handleVideoPlayback(boolean showPlaycountWindow) {
        if (showPlaycountWindow) {
            boolean contains = JCVideoPlayer.backPress();
            return contains;
        } else {
            JCVideoPlayer.goOnPlayOnResume();
            return false;
        }
    }

    /**
     * Lets the presenter read the launching intent. onCreate calls this before onRetry, so the
     * first refresh runs after that intent has been read.
     */
    private void initData() {
        getPresenter().initFromIntent(getIntent());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_aqi;
    }

    /**
     * Besides retries from the page-load screen, onCreate also calls this directly to start the
     * first load.
     */
    @Override
    protected void onRetry() {
        getPresenter().refresh();
    }

    @Override
    protected AqiPresenter createPresenter() {
        return new AqiPresenter(this);
    }

    /**
     * Hides the pollutant panel when the bean is null or when all six pollutant strings are null
     * or empty. One non-empty value, such as pm25_value "35", is enough to fill it.
     */
    @Override
    public void fillAqiParam(AqiBean aqiBean) {
        if (aqiBean == null) {
            paramControl.hideView();
        } else if (TextUtils.isEmpty(aqiBean.no2_value) && TextUtils.isEmpty(aqiBean.pm25_value) && TextUtils.isEmpty(aqiBean.o3_value) && TextUtils.isEmpty(aqiBean.pm10_value) && TextUtils.isEmpty(aqiBean.co_value) && TextUtils.isEmpty(aqiBean.so2_value)) {
            paramControl.hideView();
        } else {
            paramControl.fillData(aqiBean);
        }
    }

    /**
     * Passes the city bean, the area and the timestamp argument to the rank control. The timestamp
     * goes through setCityId.
     */
    @Override
    public void fillAqiRankView(AqiDetailEntity.ResultBean.CityAqiBean cityBean, AreaInfo areaInfo, long timeStamp) {
        rankControl.fillData(cityBean);
        rankControl.setAreaInfo(areaInfo);
        rankControl.setCityId(timeStamp);
    }

    @Override
    public void fillBannerView(MeServiceEntity.EntranceRegionResListBean.EntranceResListBean bean) {
        // Filled before it is shown, so the banner never appears with stale content.
        bannerControl.fillData(bean);
        bannerControl.showView();
    }

    @Override
    public void fillForecast(ForecastDataEntity entiy) {
        forecastControl.fillData(entiy);
    }

    @Override
    public void fillLiveTipView(List<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> beans) {
        // Filled before it is shown; hideLiveTipView undoes the show.
        liveTipControl.fillData(beans);
        liveTipControl.showView();
    }

    @Override
    public void fillPointListView(List<AqiDetailEntity.ResultBean.PointListBean> list, boolean showTitle) {
        // The showTitle flag is forwarded as the near list's distance-visibility switch.
        nearControl.setShowDistance(showTitle);
        nearControl.fillData(list);
    }

    @Override
    public void fillTopCircleView(List<AqiDetailEntity.ResultBean.CityAqiBean> list) {
        cakeControl.fillData(list);
    }

    /**
     * Exposes the publish time text held by the cake control.
     */
    public String getAqiPublishTime() {
        return cakeControl.getPublishTimeText();
    }

    /**
     * Returns the first city bean held by the cake control.
     */
    public AqiDetailEntity.ResultBean.CityAqiBean getFirstAqiBean() {
        return cakeControl.getFirstCityBean();
    }

    @Override
    public MJTitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * Turns on the share action. Map creation is posted to the decor view's queue, so it runs on a
     * later main-thread pass rather than inside this callback.
     */
    @Override
    public void hadFillAllViews() {
        titleBar.setActionEnabled(0, true);
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                initMapControl();
            }
        });
    }

    @Override
    public void showNetStatusView(boolean visiable) {

    }

    @Override
    public void hideBannerView() {
        bannerControl.hideView();
    }

    @Override
    public void hideLiveTipView() {
        liveTipControl.hideView();
    }

    @Override
    public void hideLocationAction() {
        // The map may not exist yet, or its creation may have failed, so every map-facing method
        // checks for null first.
        if (mapControl != null) {
            mapControl.setMyLocationButtonVisible(false);
        }
    }

    @Override
    public void loadCityMap(final LatLng latLng, final boolean isAnimate) {
        // The null check runs when the delayed task fires. A map created within the 1000 ms delay
        // is therefore still moved, and otherwise the request is dropped.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mapControl != null) {
                    mapControl.loadCityMap(latLng, isAnimate);
                }
            }
        }, mapLoadDelay * 2);
    }

    @Override
    public void loadCurrentLocation(boolean isLocationCity) {
        if (mapControl != null) {
            // Zooms to the device location at level 9. The isLocationCity argument is not used
            // here.
            mapControl.moveToMyLocation(9.0F);
        }
    }


    @Override
    public void movePosition(LatLng latLng, float scale) {
        if (mapControl != null) {
            mapControl.showMarkerInfo(latLng, scale);
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The video player gets the first chance to consume back. Any exception from it or from
        // the default back handling is logged and swallowed.
        try {
            boolean emptyScreen = handleVideoPlayback(true);
            if (emptyScreen) {
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window format is set before super.onCreate, ahead of the content view being
        // attached.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        getPresenter().onCreate();
        functionStat = FunctionStat.getInstance();
        // Enabled here and disabled again in onDestroy.
        functionStat.setFunctionTime5Enabled(true);
        initViews();
        addListener();
        // Stored for the later manual map onCreate, because the map is created after this method
        // returns.
        savedState = savedInstanceState;
        // The loading view is shown before the presenter reads the intent and the first refresh
        // starts.
        showLoading();
        initData();
        onRetry();
        Intent mIntent = getIntent();
        // Reports "2" when the intent extra FROM equals "aqi_warn", and "1" for every other
        // launch, including a missing extra.
        if (mIntent != null && "aqi_warn".equals(mIntent.getStringExtra("FROM"))) {
            EventManager.getInstance().notifyEvent(EVENT_TAG.AQI_SHOW, "2");
        } else {
            EventManager.getInstance().notifyEvent(EVENT_TAG.AQI_SHOW, "1");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is null-checked before its onDestroy. Every control in the list is then
        // destroyed, including the map if it was added.
        if (getPresenter() != null) {
            getPresenter().onDestroy();
        }
        for (IViewControl control : controls) {
            control.onDestroy();
        }
        functionStat.setFunctionTime5Enabled(false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapControl != null) {
            // Low-memory notices are passed on only when a map exists.
            mapControl.onLowMemory();
        }
    }


    @Override
    public void onMapLoad() {
        getPresenter().refreshLocation(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the map, releases all playing videos and tells the ad view it is no longer
        // visible, using the title bar height.
        if (mapControl != null) {
            mapControl.onPause();
        }
        JCVideoPlayer.releaseAllVideos();
        if (adControl != null && adControl.getView() != null && titleBar != null) {
            adControl.getView().updateVisibilityOnScroll(false, titleBar.getHeight());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause: the ad view is marked visible again and the map is resumed.
        if (adControl != null && adControl.getView() != null && titleBar != null) {
            adControl.getView().updateVisibilityOnScroll(true, titleBar.getHeight());
        }
        if (mapControl != null) {
            mapControl.onResume();
        }
        // Called with false, so JCVideoPlayer.goOnPlayOnResume() runs on each resume.
        handleVideoPlayback(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map add its own state to the bundle that onCreate later receives.
        if (mapControl != null) {
            mapControl.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onScroll(int downSize) {

    }

    @Override
    public void onTop() {

    }

    @Override
    public void onBottom() {
    }

    @Override
    public void onScrollEnd(int contentHeight) {
        // When scrolling stops, the ad view recomputes its visibility against the title bar
        // height, and a page-slide event is reported.
        if (adControl != null && adControl.getView() != null && titleBar != null) {
            adControl.getView().updateVisibilityAt(titleBar.getHeight());
        }
        EventManager.getInstance().notifyEvent(EVENT_TAG.AQI_PAGE_SLIDE);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int left, int top, int oldLeft, int oldTop) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start the map does not exist yet. A later failure in the map's onStart is
        // handled like a creation failure: log, toast and finish.
        try {
            if (mapControl != null) mapControl.onStart();
        } catch (Throwable e) {
            MJLogger.e(TAG, e);
            Toast.makeText(AQIActivity.this, R.string.mapbox_map_load_error, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On stop the map only shows its mask; no onStop is forwarded to it.
        if (mapControl != null) {
            mapControl.showMapMask();
        }

    }

    /**
     * Selects the station whose name matches in the near-station list.
     */
    public void selectCheckPoint(String stationName) {
        nearControl.selectByName(stationName);

    }

    @Override
    public void setAqiWarn(String warn) {
        // The warning text is shown by the cake control.
        cakeControl.setAqiWarn(warn);
    }

    @Override
    public void setIsLocationCity(boolean isLocationCity) {
        if (mapControl != null) {
            mapControl.setIsLocationCity(isLocationCity);
        }
    }

    @Override
    public void setSubTitle(String str) {
        // Writes the given text as the title bar's subtitle.
        titleBar.setSubTitleText(str);
    }

    @Override
    public void showCityInfo(AreaInfo areaInfo) {
        // Shows the city name as the title and removes any title drawables.
        titleBar.setTitleText(areaInfo.cityName);
        titleBar.clearTitleDrawables();
    }

    @Override
    public void showLocationedCityInfo(AreaInfo areaInfo) {
        // Uses the location name from UIHelper rather than a name from the area argument.
        final String str = UIHelper.getLocationName(this);
        UIHelper.setLocationTitle(titleBar, str);
    }

    @Override
    public void showOrHideCamera(boolean show) {

        // For any language other than CN, the method returns without changing the camera button's
        // visibility.
        if (!SettingCenter.getInstance().getLanguage().equals(ELanguage.CN)) {
            return;
        }
        // The developer console flag forces the camera button visible regardless of the show
        // argument.
        if (SettingDevelopConsoleFragment.isShowAqiCameraAllCity()) {
            cameraView.setVisibility(View.VISIBLE);
        } else {
            cameraView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

    }

}
