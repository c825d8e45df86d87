/*
 * Lets the user pick a location on a map and returns it to the caller as a SnowPushDetail.SubPush.
 * When the camera settles, the debounced refresh reverse-geocodes the map centre, and onGeoSuccess
 * then runs a nearby search around that centre. Typing requests input tips; choosing a tip runs a
 * keyword search. Results land in the recycler, and the chosen POI is copied into selectedPush,
 * which confirm hands back through setResult. onCreate must run initViews before initData, because
 * the map view needs its onCreate call before getMap, and the presenter must exist before the
 * map-loaded callback uses it.
 */
package com.dradenix.mjsnowmodule;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.dradenix.base.MJActivity;
import com.dradenix.http.snow.bean.SnowPushDetail;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.geo.MJLatLonPoint;
import com.dradenix.location.geo.MJReGeoCodeAddress;
import com.dradenix.location.geo.MJReGeoCodeResult;
import com.dradenix.location.poi.MJInputTips;
import com.dradenix.location.poi.MJInputTipsQuery;
import com.dradenix.location.poi.MJPoiItem;
import com.dradenix.location.poi.MJTip;
import com.dradenix.location.util.LocationUtil;
import com.dradenix.mjsnowmodule.adapter.PoiSearchResultAdapter;
import com.dradenix.mjsnowmodule.adapter.SnowAutoTextAdapter;
import com.dradenix.mjsnowmodule.bean.PoiSearchResultBean;
import com.dradenix.mjsnowmodule.presenter.SnowPoiKeywordSearchPresenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives presenter results (geocode, search, tips), map camera events, view clicks, tip
 * responses and result-row clicks, so all of these flows meet in this one activity.
 */
public class SnowPoiKeywordSearchActivity extends MJActivity implements SnowPoiKeywordSearchPresenter.SnowPKSearchCallback, AMap.OnCameraChangeListener, View.OnClickListener, MJInputTips.MJInputTipsListener, PoiSearchResultAdapter.PoiResultClickListener {
    private MapView mapView;
    private AMap aMap;
    private LatLng myLocationLatLng;
    private Marker myPositionMarker;
    private Polygon accuracyCircle;

    /**
     * ARGB colour with alpha 20 of 255, used as both fill and stroke of the accuracy polygon.
     */
    private static final int polygonFillColor;

    static {
        // 描边颜色，当前未使用
        Color.argb(100, 66, 148, 234);
        polygonFillColor = Color.argb(20, 66, 148, 234);
    }

    /**
     * Map target captured in refreshCameraState just before reverse geocoding; onGeoSuccess reads
     * it as the centre of the nearby search.
     */
    private LatLng cameraLatLng;
    /**
     * Uptime of the last camera-change finish; onCameraChange compares against it to cancel a
     * refresh posted under 50 ms earlier.
     */
    private long lastCameraChangeTime;
    /**
     * Built once and reused, so removeCallbacks can find and cancel the same instance that
     * postDelayed queued.
     */
    private Runnable cameraChangeRunnable;
    private SnowPoiKeywordSearchPresenter presenter;
    /**
     * Set when a tip is chosen; onTextChanged skips a tip request while the trimmed text equals
     * it.
     */
    private String searchKeyword;
    private RecyclerView resultRecycler;
    private PoiSearchResultAdapter resultAdapter;
    private ImageView backToMyLocationButton;
    private ListView keywordList;
    private SnowAutoTextAdapter autoTextAdapter;
    private RelativeLayout keywordLayout;
    private RelativeLayout fakeInputLayout;
    private ImageView clearInputButton;
    private ImageView userMarkerView;
    /**
     * Null until the first bounce, which records the marker's resting offset so every bounce
     * returns to it.
     */
    private Float originalTranslationY = null;
    /**
     * Created on the first fillSelectedPush and then overwritten in place; it stays null if
     * confirm is pressed before any result arrived.
     */
    private SnowPushDetail.SubPush selectedPush;
    /**
     * Result code passed to setResult when the user confirms a location.
     */
    public static int poiSearchResult = 11; // 定位页，地址搜索结果
    private ObjectAnimator bounceAnimator = null;
    private MJLocation location;

    /**
     * Used only by moveToMyLocation; it falls inside the 1.7–16 zoom limits set once the map
     * loads.
     */
    private static float defaultZoom = 12f;//默认放大级别为12f
    private AutoCompleteTextView keywordInput;

    @Override
    public void onGeoSuccess(MJReGeoCodeResult result, int resultCode) {
        MJReGeoCodeAddress address = result.getReGeoCodeAddress();
        if (address == null) return;
        String aoiName = address.getTownship();
        String city = address.getCity();

        // 周边搜索
        presenter.searchNearby(aoiName, city, new MJLatLonPoint(cameraLatLng.latitude, cameraLatLng.longitude));
    }

    @Override
    public void onGeoFail() {
        MJLogger.info("SnowPoiKeywordSearchActivity", "逆地理编码失败");
    }

    @Override
    public void onSearchResult(List<PoiSearchResultBean> resultList) {
        DeviceTool.hideSoftInput(keywordInput);
        if (resultAdapter == null) {
            resultAdapter = new PoiSearchResultAdapter(resultList);
            resultAdapter.setOnItemClickListener(this);
            resultRecycler.setAdapter(resultAdapter);
        } else {
            resultAdapter.setItems(resultList);
        }
        // 默认选中第一个
        fillSelectedPush(resultList.get(0).poiItem);
    }

    @Override
    public void onGetInputTips(List<MJTip> inputTips, int resultCode) {
        if (resultCode == 1000) {// 正确返回
            String searchKeyword = presenter.getInputText(keywordInput);
            if (!TextUtils.isEmpty(searchKeyword) && inputTips != null && !inputTips.isEmpty()) {
                keywordLayout.setVisibility(View.VISIBLE);
                keywordList.setVisibility(View.VISIBLE);
                if (autoTextAdapter == null) {
                    autoTextAdapter = new SnowAutoTextAdapter(searchKeyword, inputTips,this);
                    // The listener keeps the list from this first response and empties that list
                    // when a tip is chosen.
                    autoTextAdapter.setOnDataChangedListener(new MyDataChangedListener(inputTips));
                    keywordList.setAdapter(autoTextAdapter);
                } else {
                    autoTextAdapter.updateTips(searchKeyword, inputTips);
                }
            } else {
                keywordLayout.setVisibility(View.GONE);
                keywordList.setVisibility(View.GONE);
            }

        } else {
            ToastTool.showToast(String.valueOf(resultCode));
        }
    }

    @Override
    public void onSearchFail() {

    }

    private class MyDataChangedListener implements SnowAutoTextAdapter.OnDataChangedListener {
        private final List<MJTip> inputTips;

        private MyDataChangedListener(List<MJTip> inputTips) {
            this.inputTips = inputTips;
        }

        @Override
        public void onTipSelected(MJTip inputTip) {
            if (inputTip == null || TextUtils.isEmpty(inputTip.getName())) {
                return;
            }

            searchKeyword = inputTip.getName();
            EventManager.getInstance().onEvent(EVENT_TAG.LOCATION_SEARCH_LISTCLICK);
            keywordInput.setText(searchKeyword);
            searchButton(searchKeyword);
            inputTips.clear();
            autoTextAdapter.updateTips(searchKeyword, inputTips);
            keywordLayout.setVisibility(View.GONE);
            keywordList.setVisibility(View.GONE);
            if (inputTip.getPoint() != null && aMap != null) {
                //设置中心点和缩放比例
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(inputTip.getPoint().getLat(), inputTip.getPoint().getLng()))
                        .zoom(aMap.getCameraPosition().zoom)
                        .bearing(0)
                        .build());//设置地图中心 缩放比列和方向
                aMap.moveCamera(update);
            }
        }
    }

    @Override
    public void onItemClick(List<PoiSearchResultBean> resultList, int position) {
        for (int i = 0; i < resultList.size(); i++) {
            resultList.get(i).selected = i == position;
        }
        //将push的地址填写
        fillSelectedPush(resultList.get(position).poiItem);
        resultAdapter.setItems(resultList);
        EventManager.getInstance().onEvent(EVENT_TAG.LOCATION_LIST_CHOOSE);

        if (aMap != null) {
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(resultList.get(position).poiItem.getLatLonPoint().getLat(), resultList.get(position).poiItem.getLatLonPoint().getLng()))
                    .zoom(aMap.getCameraPosition().zoom)
                    .bearing(0)
                    .build());//设置地图中心 缩放比列和方向
            aMap.moveCamera(update);
        }
    }

    /**
     * 更新用户位置Marker
     */
    private void updateMyLocationMarker(LatLng latLng) {
        if (myPositionMarker == null) {
            myPositionMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.short_time_map_myposition)));
        } else {
            myPositionMarker.setPosition(latLng);
        }

        // 清除精度圈
        if (accuracyCircle != null) {
            accuracyCircle.remove();
        }
        if (location != null) {
            double accuracy = location.getAccuracy();
            drawAccuracyCircle(latLng, accuracy);
        }
    }

    /**
     * Runs once the camera settles after the 50 ms debounce. The reverse geocode started here
     * leads to onGeoSuccess and then the nearby search.
     */
    private void refreshCameraState() {
        CameraPosition position = aMap.getCameraPosition();
        cameraLatLng = position.target;
        // 逆地理编码
        presenter.reverseGeocode(cameraLatLng);

        // myLocationLatLng stays null until moveToMyLocation runs with a location, and until then
        // the button keeps its enabled state. It is disabled only when both coordinates match the
        // user's position.
        if (myLocationLatLng != null) {
            if (LocationUtil.isSameCoordinate(position.target.latitude, myLocationLatLng.latitude) &&
                    LocationUtil.isSameCoordinate(position.target.longitude, myLocationLatLng.longitude)) {
                backToMyLocationButton.setEnabled(false);
            } else {
                backToMyLocationButton.setEnabled(true);
            }
        }

        startUserMarkerBounce();
    }

    /**
     * 将选中的Poi item信息填写到推送类内
     */
    private void fillSelectedPush(MJPoiItem poiItem) {
        if (selectedPush == null) {
            selectedPush = new SnowPushDetail.SubPush();
        }

        selectedPush.address = poiItem.getAddress();
        selectedPush.lat = poiItem.getLatLonPoint().getLat();
        selectedPush.lon = poiItem.getLatLonPoint().getLng();
    }


    /**
     * 绘制用户位置精度圈
     */
    private void drawAccuracyCircle(LatLng ll, double accuracy) {

        int vertexAngleStep = 8;
        // Integer division: 360 / 8 = 45 vertices, so floor changes nothing here. With a step of 7
        // it would give 51 vertices, the last at 350°.
        int vertexCount = (int) Math.floor(360 / vertexAngleStep);
        // 将圆周按vertexAngleStep等分为vertexCount个点, 根据角距求每个点的经纬度并连成多边形
        double angularDistance = accuracy / 6371000.0; //角距(单位为弧度)
        double latRadian = ll.latitude * Math.PI / 180;
        double lngRadian = ll.longitude * Math.PI / 180;

        final List<LatLng> pointLatLngList = new ArrayList<>();
        for (int i = 0; i < vertexCount; i++) {
            double angle = i * vertexAngleStep * Math.PI / 180;
            double pointLat = Math.asin(Math.sin(latRadian) * Math.cos(angularDistance)
                    + Math.cos(latRadian) * Math.sin(angularDistance) * Math.cos(angle));
            double pointLng = lngRadian + Math.atan2(Math.sin(angle) * Math.sin(angularDistance) * Math.cos(latRadian),
                    Math.cos(angularDistance) - Math.sin(latRadian) * Math.sin(pointLat));
            pointLatLngList.add(new LatLng(pointLat * 180 / Math.PI, pointLng * 180 / Math.PI));
        }

        // Kept in the field so the next updateMyLocationMarker can remove this polygon before
        // drawing a new one.
        accuracyCircle = aMap.addPolygon(new PolygonOptions().addAll(pointLatLngList).fillColor(polygonFillColor)
                .strokeColor(polygonFillColor));

    }

    /**
     * 选点标记跳动动画
     */
    private void startUserMarkerBounce() {
        if (originalTranslationY == null) {
            originalTranslationY = userMarkerView.getTranslationY();
        }
        if (bounceAnimator == null) {
            bounceAnimator = ObjectAnimator.ofFloat(userMarkerView, "translationY",
                    originalTranslationY, -userMarkerView.getHeight(), originalTranslationY);
            bounceAnimator.setDuration(500L);
            bounceAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (userMarkerView != null) {
                        userMarkerView.setTranslationY(originalTranslationY);
                    }
                }
            });
        }
        if (!bounceAnimator.isStarted() && !bounceAnimator.isRunning()) {
            bounceAnimator.cancel();
        }
        bounceAnimator.start();
    }

    /**
     * 地图移动到用户当前位置
     */
    private void moveToMyLocation() {
        if (location != null && aMap != null) {
            myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(myLocationLatLng)
                    .zoom(defaultZoom)
                    .build());
            aMap.moveCamera(update);
            updateMyLocationMarker(myLocationLatLng);
            startUserMarkerBounce();
            presenter.searchByKeyword(location.getAoiName(), location.getCity());
        }
    }

    /**
     * The map is fetched only once. Zoom limits, gestures, the camera listener and the first move
     * to the user happen only after the map reports it has loaded.
     */
    private void initData() {
        if (aMap == null && mapView != null) {
            aMap = mapView.getMap();
            aMap.addOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    // The camera listener is added here, so camera movement before load triggers
                    // no refresh or geocode.
                    aMap.setMinZoomLevel(1.7f);
                    aMap.setMaxZoomLevel(16f);
                    setupUiSettings(aMap.getUiSettings());
                    aMap.addOnCameraChangeListener(SnowPoiKeywordSearchActivity.this);
                    // The location comes from the presenter's stored history and can be null, in
                    // which case moveToMyLocation does nothing.
                    location = presenter.getHistoryLocation();
                    moveToMyLocation();
                }
            });
        }
        // Created after the loaded listener is registered. Everything that uses it, such as
        // moveToMyLocation and refreshCameraState, runs from the map callbacks.
        presenter = new SnowPoiKeywordSearchPresenter(this);
    }

    /**
     * Turns off rotation, tilt and zoom buttons; it is protected, so subclasses can change these
     * settings.
     */
    protected void setupUiSettings(UiSettings uiSettings) {
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
    }

    /**
     * mapView.onCreate must receive the saved state before any other map call. The fake input
     * layout covers the real input until tapped; see onClick.
     */
    private void initViews(Bundle savedInstanceState) {
        mapView = findViewById(R.id.poi_keyword_map);
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
        
        keywordInput = findViewById(R.id.key_word);
        keywordInput.addTextChangedListener(new SearchTextWatcher());
        clearInputButton = findViewById(R.id.clear_input);
        clearInputButton.setImageDrawable(new MJStateDrawable(R.drawable.activity_upload_photo_search_clear));
        clearInputButton.setOnClickListener(this);
        resultRecycler = findViewById(R.id.search_result_recycler);
        resultRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        backToMyLocationButton = findViewById(R.id.iv_back_to_mylocation);
        backToMyLocationButton.setEnabled(true);
        backToMyLocationButton.setOnClickListener(this);

        TextView cancel = findViewById(R.id.tv_cancel_choose);
        TextView confirm = findViewById(R.id.tv_confirm_choose);
        cancel .setOnClickListener(this);
        confirm.setOnClickListener(this);

        keywordList = findViewById(R.id.keyword_list);
        keywordLayout = findViewById(R.id.rl_keyword_layout);
        RelativeLayout realInput = findViewById(R.id.real_input_layout);
        realInput.setOnClickListener(this);
        fakeInputLayout = findViewById(R.id.fake_input_layout);
        fakeInputLayout.setOnClickListener(this);
        userMarkerView = findViewById(R.id.user_marker);

        EventManager.getInstance().onEvent(EVENT_TAG.LOCATION_PAGE_SHOW);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // 移动间隔过短时取消上一次待执行的刷新
        if (SystemClock.uptimeMillis() - lastCameraChangeTime < 50L) {
            MJLogger.info("SnowPoiKeywordSearchActivity", "onCameraMoveStarted debounce");
            if (mapView != null && cameraChangeRunnable != null) {
                mapView.removeCallbacks(cameraChangeRunnable);
            }
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (aMap == null) {
            return;
        }
        lastCameraChangeTime = SystemClock.uptimeMillis();
        if (cameraChangeRunnable == null) {
            cameraChangeRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshCameraState();
                }
            };
        }
        if (mapView != null) {
            // The 50 ms delay matches the window onCameraChange checks against.
            mapView.postDelayed(cameraChangeRunnable, 50L);
        } else {
            // Without a map view there is nothing to post on, so the refresh runs at once.
            refreshCameraState();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.clear_input) {
            keywordInput.setText("");
        } else if (id == R.id.iv_back_to_mylocation) {
            moveToMyLocation();
            keywordInput.setText("");
        } else if (id == R.id.tv_cancel_choose) {
            finish();
        } else if (id == R.id.tv_confirm_choose) {
            EventManager.getInstance().onEvent(EVENT_TAG.LOCATION_CHOOSE);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // selectedPush is stored under "push_site"; it may be null if no search result has
            // arrived yet.
            bundle.putSerializable("push_site", selectedPush);
            intent.putExtras(bundle);
            setResult(poiSearchResult, intent);
            finish();
        } else if (id == R.id.fake_input_layout) {
            fakeInputLayout.setEnabled(false);
            fakeInputLayout.setVisibility(View.GONE);
            keywordInput.requestFocus();
            DeviceTool.showSoftInput(keywordInput);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        try {
            setContentView(R.layout.activity_poi_keyword_search);
        } catch (Throwable e) {
            MJLogger.e("SnowPoiKeywordSearchActivity", e);
            Toast.makeText(this, R.string.mapbox_map_load_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        initViews(savedInstanceState);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (keywordInput != null) {
            keywordInput.clearFocus();
        }
        if (userMarkerView != null) {
            userMarkerView.clearAnimation();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The event is logged before the emptiness check, so empty clicks are counted too. An empty
     * city string is passed, so the search is not limited to a city.
     */
    public void searchButton(String keyword) {
        EventManager.getInstance().onEvent(EVENT_TAG.LOCATION_SEARCH_CLICK);
        if (TextUtils.isEmpty(keyword)) {
            ToastTool.showToast("请输入搜索关键字");
        } else {
            presenter.searchByKeyword(keyword, "");
        }
    }

    /**
     * Returns false.
     */
    protected boolean shouldUseDefaultStyle() {
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && !TextUtils.isEmpty(s)) {
                clearInputButton.setVisibility(View.VISIBLE);
            } else {
                clearInputButton.setVisibility(View.GONE);
                keywordLayout.setVisibility(View.GONE);
                keywordList.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String newText = s.toString().trim();
            // 与已选中的提示相同时不再请求输入提示
            if (!TextUtils.isEmpty(newText) && !TextUtils.equals(searchKeyword, newText)) {
                MJInputTipsQuery query = new MJInputTipsQuery(newText, "");
                MJInputTips inputTips = new MJInputTips(SnowPoiKeywordSearchActivity.this, query);
                inputTips.setInputTipsListener(SnowPoiKeywordSearchActivity.this);
                inputTips.requestInputTipsAsync();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }
}
