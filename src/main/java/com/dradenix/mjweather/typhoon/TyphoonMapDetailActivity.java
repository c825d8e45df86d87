/*
 * Shows a typhoon's observed track, forecast path and wind-circle animation on an AMap map. Setup
 * runs in two stages: onCreate builds the map view and presenters, and onMapLoaded configures the
 * map and hands the intent to mapPresenter. loadIntentInfo then stores the typhoon id and starts
 * the data load, whose success callback fills the list fields and starts a background thread. That
 * thread posts one drawHandler message per valid track point, and each point is drawn on the UI
 * thread. After the last point, -1 messages fade in the wind-circle overlay using the static time
 * value, then add forecast markers and dashed lines. Markers carry '='-joined snippets that render
 * splits into the custom info window.
 */
package com.dradenix.mjweather.typhoon;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.dradenix.base.MJActivity;
import com.dradenix.http.show.TyphoonForecast;
import com.dradenix.http.show.TyphoonMapDetail;
import com.dradenix.http.show.TyphoonMapInfo;
import com.dradenix.http.show.WindCircle;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.location.util.LocationUtil;
import com.dradenix.mjweather.typhoon.presenter.TyphoonDataPresenter;
import com.dradenix.mjweather.typhoon.presenter.TyphoonMapPresenter;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.router.annotation.Router;
import com.dradenix.share.ShareImageManager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 台风地图详情，高德地图实现
 */
@Router
public class TyphoonMapDetailActivity extends MJActivity implements TyphoonMapPresenter.TyphoonMapCallBack, AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {
    private MapView mapView;
    private AMap aMap;
    /**
     * Overwritten by every addDetailMarker and addForecastMarker call, so it only ever holds the
     * options of the most recently added marker.
     */
    private MarkerOptions markerOptions;
    /**
     * Marker whose info window is open. It is set for the last valid track point or on a marker
     * click, and cleared by a map click.
     */
    private Marker selectedMarker;

    private TyphoonMapPresenter mapPresenter;
    private TyphoonDataPresenter dataPresenter;

    /**
     * Typhoon icon at the most recently drawn point. drawCenterOverlay removes the previous one
     * first, so a single icon appears to move along the track.
     */
    private GroundOverlay centerOverlay;
    /**
     * Created on the first animation frame that has a wind circle and a position; later frames
     * only change its transparency.
     */
    private GroundOverlay windCircleOverlay;
    /**
     * Built by mapPresenter from windCircleList. When it is null, drawWindCircleFrame skips the
     * overlay and draws the forecast on the first frame.
     */
    private Bitmap windCircleBitmap;

    private List<TyphoonMapDetail> detailList;
    private List<TyphoonForecast> forecastList;
    private List<WindCircle> windCircleList;
    /**
     * Collects every track and forecast marker as it is added; entries are only appended. Legend
     * markers are not included.
     */
    private List<Marker> markers = new ArrayList<>();

    private TyphoonMapInfo mapInfo;

    private MJTitleBar titleBar;
    private MJMultipleStatusLayout statusLayout;

    /**
     * Created in setupListeners, which runs on the UI thread from onCreate, so all map drawing
     * posted through it happens there.
     */
    private Handler drawHandler;

    /**
     * Kept so the retry button can reload the same typhoon.
     */
    private String typhoonId;

    /**
     * Vertices of the 24-hour line, in degrees (latitude, longitude); addLegend draws them as one
     * solid gray polyline.
     */
    public static final LatLng FIRST_24 = new LatLng(0, 105);
    public static final LatLng SECOND_24 = new LatLng(4.5, 113);
    public static final LatLng THIRD_24 = new LatLng(11, 119);
    public static final LatLng FOUR_24 = new LatLng(18, 119);
    public static final LatLng FIFTH_24 = new LatLng(22, 127);
    public static final LatLng SIXTH_24 = new LatLng(34, 127);

    /**
     * Vertices of the 48-hour line, drawn dotted by addLegend.
     */
    public static final LatLng FIRST_48 = new LatLng(0, 105);
    public static final LatLng SECOND_48 = new LatLng(0, 120);
    public static final LatLng THIRD_48 = new LatLng(15, 132);
    public static final LatLng FOURTH_48 = new LatLng(34, 132);

    /**
     * Animation progress that is static and therefore shared by all instances. Each frame draws
     * with it and then lowers it by 0.1: 1.0, 0.9, 0.8 and so on, until it drops below zero. The
     * overlay's transparency is 1 - time, so the wind circle fades in. It is reset to 1 only when
     * setupListeners finds aMap still null.
     */
    public static float time = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the window pixel format to translucent before the layout holding the map view is
        // inflated.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Inflating the layout creates the map view and may throw. On failure the user sees a
        // toast, the activity finishes and none of the map setup below runs.
        try {
            setContentView(R.layout.activity_typhoon_map);
        } catch (Throwable e) {
            MJLogger.e("TyphoonMapDetailActivity", e);
            Toast.makeText(this, R.string.mapbox_map_load_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        initView();

        // A layout without map_view leaves every later step unused, and the lifecycle forwards
        // below are null-guarded for the same case.
        if (mapView == null) {
            return;
        }

        // The MapView needs its onCreate with the saved state before setupListeners calls getMap
        // on it.
        mapView.onCreate(savedInstanceState);
        setupListeners();
        // The presenters are created after the retry listener is registered; that listener reads
        // mapPresenter only when it is clicked.
        mapPresenter = new TyphoonMapPresenter(this);
        dataPresenter = new TyphoonDataPresenter(AppDelegate.getAppContext());
    }

    /**
     * Handler that keeps the activity only through a SoftReference, so queued messages do not keep
     * it strongly reachable. A message's what value is either a detailList index to draw, or -1
     * for one wind-circle animation frame that re-posts itself every 200 ms.
     */
    public static class TyphoonDrawHandler extends Handler {
        private SoftReference<TyphoonMapDetailActivity> activityRef;

        TyphoonDrawHandler(TyphoonMapDetailActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TyphoonMapDetailActivity activity = activityRef.get();
            int pointIndex = msg.what;
            if (-1 == pointIndex) {
                // A negative time means the fade has finished, so the chain of -1 messages ends
                // here.
                if (time < 0) {
                    return;
                }
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.drawWindCircleFrame(time);
                // The value is lowered after the frame is drawn, so the first frame uses 1.0,
                // which is full transparency.
                time -= 0.1;
                //只有存在风雨圈时才继续动画
                if (activity.windCircleList == null || activity.windCircleBitmap == null || activity.windCircleList.isEmpty()) {
                    return;
                }
                sendEmptyMessageDelayed(-1, 200);
                return;
            }
            // Track-point messages are dropped once the activity is gone or finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.drawDetailPoint(pointIndex);
        }
    }

    /**
     * Previously drawn track point, carried across calls so each new point is joined to the one
     * before it.
     */
    LatLng lastPoint = null;

    /**
     * Draws one observed track point: it moves the typhoon icon there, adds a colored marker and
     * links the point to lastPoint with a thin line colored by the point's level. Points with
     * invalid coordinates are skipped and do not update lastPoint.
     */
    private void drawDetailPoint(int index) {
        if (aMap == null) return;
        TyphoonMapDetail detail = detailList.get(index);
        if (detail == null) return;
        LatLng lat2lng = new LatLng(detail.latitude, detail.longitude);
        if (!LocationUtil.isValidCoordinate(lat2lng.latitude, lat2lng.longitude)) {
            return;
        }
        // The line into this point takes this point's level color, not the previous point's.
        int lineColor = dataPresenter.getTyphoonColor(detail.level);
        // 地图加入台风符号和marker
        drawCenterOverlay(aMap, lat2lng);
        // Only the last valid track point gets its info window opened and becomes the selected marker.
        boolean isLast = isLastValidIndex(index);
        addDetailMarker(lat2lng, isLast, detail);
        if (isLast) {
            //最后一个点绘制后延迟开始风雨圈动画
            drawHandler.sendEmptyMessageDelayed(-1, 500);
        }
        //两个点不相等，绘制线段
        if (lastPoint != null && !lastPoint.equals(lat2lng)) {
            aMap.addPolyline(new PolylineOptions()
                .add(lastPoint, lat2lng)
                .color(lineColor)
                .width(1));
        }
        lastPoint = lat2lng;
    }

    /**
     * Returns true when no later entry is non-null with valid coordinates. For example, with
     * [valid A, valid B, null], index 1 is the last valid one even though index 2 exists. Each
     * call scans the rest of the list.
     */
    private boolean isLastValidIndex(int index) {
        for (int i = index + 1; i < detailList.size(); i++) {
            TyphoonMapDetail next = detailList.get(i);
            if (next != null && LocationUtil.isValidCoordinate(next.latitude, next.longitude)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any of these views may be null if the layout lacks the id; onCreate checks only mapView.
     */
    private void initView() {
        statusLayout = findViewById(R.id.mj_typhoon_map);
        titleBar = findViewById(R.id.typhoon_map_title);
        mapView = findViewById(R.id.map_view);
    }

    /**
     * Creates drawHandler and, the first time only, fetches the map and resets time. Everything
     * else on the map waits for onMapLoaded.
     */
    private void setupListeners() {
        drawHandler = new TyphoonDrawHandler(this);
        if (aMap == null) {
            time = 1;
            aMap = mapView.getMap();
            aMap.addOnMapLoadedListener(this);
        }
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads with the stored typhoonId, which is still null if loadIntentInfo never
                // received a value.
                statusLayout.showLoadingMessage(getString(R.string.loading));
                mapPresenter.loadTyphoonMap(typhoonId);
            }
        });
    }

    /**
     * Leaves the title unchanged when the info object is null or the name is empty.
     */
    private void showTyphoonName(TyphoonMapInfo typhoonMapInfo) {
        if (typhoonMapInfo == null) {
            return;
        }
        String typhoonName = typhoonMapInfo.typhoon_name;
        if (TextUtils.isEmpty(typhoonName)) {
            return;
        }
        //展示名称
        titleBar.setTitleText(typhoonName);
    }

    /**
     * An empty value is ignored, so no loading view is shown and no request is made.
     */
    @Override
    public void loadIntentInfo(String source, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        typhoonId = value;
        statusLayout.showLoadingView();
        mapPresenter.loadTyphoonMap(value);
    }

    /**
     * Fields are assigned before zoomToFitBounds and before the drawing thread starts, because
     * both of them read these fields.
     */
    @Override
    public void loadTyphoonMapSuccess(final TyphoonMapInfo typhoonMapInfo) {
        EventManager.getInstance().onEvent(EVENT_TAG.TYPHOON_MAP_SHOW);
        statusLayout.showContent();
        mapInfo = typhoonMapInfo;
        //构造成员变量
        forecastList = typhoonMapInfo.typhoon_forecase_list;
        detailList = typhoonMapInfo.typhoon_point_info_list;
        windCircleList = typhoonMapInfo.wind_circle_list;
        windCircleBitmap = mapPresenter.createWindCircleBitmap(windCircleList);
        showTyphoonName(typhoonMapInfo);
        zoomToFitBounds();
        // With no track list nothing is drawn, so the wind-circle animation, which starts from the
        // last track point, never begins.
        if (detailList == null) return;
        // Paces the track animation off the UI thread. Before posting each valid index it sleeps
        // 200 ms, so five valid points take about one second. Invalid or null entries are skipped
        // without a delay. An interrupt during a sleep skips posting that index, and the loop
        // continues.
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                for (int i = 0; i < detailList.size(); i++) {
                    TyphoonMapDetail detail = detailList.get(i);
                    if (detail != null && LocationUtil.isValidCoordinate(detail.latitude, detail.longitude)) {
                        try {
                            Thread.sleep(200);
                            drawHandler.sendEmptyMessage(i);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, ThreadType.NORMAL_THREAD);
    }

    @Override
    public void loadTyphoonMapFailed() {
        statusLayout.showError();
    }

    @Override
    public void netWorkError() {
        statusLayout.showNoNetwork();
    }

    /**
     * Draws two fixed gray reference lines: the 24-hour line solid and the 48-hour line dotted.
     * Each gets a label marker made by rendering a layout to a bitmap. These markers have no
     * snippet, so render leaves their info window view untouched.
     */
    private void addLegend() {
        //24小时线，实线
        aMap.addPolyline(new PolylineOptions().add(FIRST_24, SECOND_24, THIRD_24, FOUR_24, FIFTH_24, SIXTH_24).color(0xFF999999).width(1));

        //48小时线，虚线
        List<LatLng> leg2 = new ArrayList<>();
        leg2.add(FIRST_48);
        leg2.add(SECOND_48);
        leg2.add(THIRD_48);
        leg2.add(FOURTH_48);

        PolylineOptions options = new PolylineOptions();
        options.color(0xFF999999);
        options.width(1);
        options.setDottedLine(true);
        options.setPoints(leg2);
        aMap.addPolyline(options);

        View view = LayoutInflater.from(this).inflate(R.layout.layout_24_line, null, false);
        MarkerOptions markerOptions = new MarkerOptions()
            .position(new LatLng(28, 126))
            .icon(BitmapDescriptorFactory.fromBitmap(ShareImageManager.createBitmapFromView(view)));
        aMap.addMarker(markerOptions);
        View line48View = LayoutInflater.from(this).inflate(R.layout.layout_48_line, null, false);
        MarkerOptions line48MarkerOptions = new MarkerOptions()
            .position(new LatLng(25, 131))
            .icon(BitmapDescriptorFactory.fromBitmap(ShareImageManager.createBitmapFromView(line48View)));
        aMap.addMarker(line48MarkerOptions);
    }

    /**
     * Moves the camera to enclose all non-null track and forecast points with 20 dp of padding.
     * Coordinates are not validity-checked here. It runs after the data loads and again in
     * onMapLoaded, so whichever of the two comes second does the fit. With no points it returns
     * without moving the camera.
     */
    private void zoomToFitBounds() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boolean hasPoint = false;
        if (detailList != null && !detailList.isEmpty()) {
            for (TyphoonMapDetail detail : detailList) {
                if (detail == null) {
                    continue;
                }
                boundsBuilder.include(new LatLng(detail.latitude, detail.longitude));
                hasPoint = true;
            }
        }

        if (forecastList !=null && !forecastList.isEmpty()) {
            //预测点的数据
            for (TyphoonForecast forecast : forecastList) {
                if (forecast == null) {
                    continue;
                }
                boundsBuilder.include(new LatLng(forecast.latitude, forecast.longitude));
                hasPoint = true;
            }
        }

        if (!hasPoint) {
            return;
        }
        LatLngBounds latLngBounds = boundsBuilder.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, DeviceTool.dpToPx(20f)));
    }

    //台风marker
    private void addDetailMarker(LatLng latLng, boolean isSelected, TyphoonMapDetail detail) {
        markerOptions = new MarkerOptions();
        LatLng latLng1 = new LatLng(latLng.latitude, latLng.longitude);
        markerOptions.position(latLng1);
        markerOptions.title("typhoon")
            .snippet(dataPresenter.formatTime(detail.time) + "=" + dataPresenter.getTyphoonLevelText(detail.level) + "=" +
                     dataPresenter.appendWindUnit(detail.center_wind_power) + "=" + dataPresenter.appendPressureUnit(detail.center_pressure)
                     + "=" + dataPresenter.appendSpeedUnit(detail.speed));
        View view = LayoutInflater.from(this).inflate(R.layout.layout_map_mark, null, false);
        RoundCornerImageView color = view.findViewById(R.id.color);
        color.setBackgroundColor(dataPresenter.getTyphoonColor(detail.level));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ShareImageManager.createBitmapFromView(view)));
        Marker marker = aMap.addMarker(markerOptions);
        markers.add(marker);
        // Opening the info window here shows it as soon as the final track point appears.
        if (isSelected) {
            marker.showInfoWindow();
            selectedMarker = marker;
        }
    }

    /**
     * Adds a forecast marker whose snippet holds four fields: time, level text, pressure, and then
     * speed passed through appendWindUnit. render's four-field branch maps index 2 to pressure and
     * index 3 to wind.
     */
    private void addForecastMarker(LatLng latLng, TyphoonForecast forecast) {
        markerOptions = new MarkerOptions();
        LatLng latLng1 = new LatLng(latLng.latitude, latLng.longitude);
        markerOptions.position(latLng1);
        markerOptions.title("forecast")
            .snippet(dataPresenter.formatTime(forecast.time_stamp) + "=" + dataPresenter.getTyphoonLevelText(forecast.level) + "=" +
                     dataPresenter.appendPressureUnit(forecast.center_pressure) + "=" + dataPresenter.appendWindUnit(forecast.speed));
        View view = LayoutInflater.from(this).inflate(R.layout.layout_map_mark, null, false);
        RoundCornerImageView color = view.findViewById(R.id.color);
        color.setBackgroundColor(dataPresenter.getTyphoonColor(forecast.level));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ShareImageManager.createBitmapFromView(view)));
        Marker marker = aMap.addMarker(markerOptions);
        markers.add(marker);
    }

    /**
     * Places the typhoon icon as a ground overlay spanning ±0.3 degrees around the point. For (20,
     * 130) the bounds are (19.7, 129.7) to (20.3, 130.3), so the icon scales with the map. zIndex
     * 2 keeps it above the track lines.
     */
    private void drawCenterOverlay(AMap aMap, LatLng latLng) {
        clearCenterOverlay();
        LatLngBounds bounds = new LatLngBounds.Builder()
            .include(new LatLng(latLng.latitude - 0.3, latLng.longitude - 0.3))
            .include(new LatLng(latLng.latitude - 0.3, latLng.longitude + 0.3))
            .include(new LatLng(latLng.latitude + 0.3, latLng.longitude + 0.3))
            .include(new LatLng(latLng.latitude + 0.3, latLng.longitude - 0.3)).build();
        centerOverlay = aMap.addGroundOverlay(new GroundOverlayOptions().positionFromBounds(bounds).anchor(0.5f, 0.5f)
            .zIndex(2f)
            .image(BitmapDescriptorFactory.fromResource(R.drawable.typhoon_icon)));
    }

    /**
     * Draws one animation frame, where transparency is the current time value (1 means fully
     * shown). Without a wind circle it draws the forecast once and returns. Otherwise it fades the
     * overlay, adds the forecast on late frames, and redraws the observed track with wider lines
     * on every frame.
     */
    private void drawWindCircleFrame(float transparency) {
        if (aMap == null) {
            return;
        }
        LatLng point = null;
        if (windCircleBitmap == null || windCircleList == null || windCircleList.isEmpty()) {
            clearCenterOverlay();
            // The forecast chain starts at the typhoon's current position. For position P and
            // forecasts F1 and F2, it adds the dashed segments P–F1 (in F1's level color) and
            // F1–F2 (in F2's color).
            point = new LatLng(mapInfo.typhoon_latitude, mapInfo.typhoon_longitude);
            if (forecastList != null && !forecastList.isEmpty()) {
                for (int i = 0; i < forecastList.size(); i++) {
                    TyphoonForecast forecast = forecastList.get(i);
                    int lineColor = dataPresenter.getTyphoonColor(forecast.level);
                    if (aMap == null) {
                        continue;
                    }
                    LatLng point2 = new LatLng(forecast.latitude, forecast.longitude);
                    addForecastMarker(point2, forecast);
                    List<LatLng> leg = new ArrayList<>();
                    leg.add(point);
                    leg.add(point2);

                    PolylineOptions options = new PolylineOptions();
                    options.color(lineColor);
                    options.width(2);
                    options.setDottedLine(true);
                    options.setPoints(leg);
                    aMap.addPolyline(options);
                    point = point2;
                }
            }
            return;
        }

        // Current position used to place the wind-circle overlay and to start the forecast chain.
        if (mapInfo != null) {
            point = new LatLng(mapInfo.typhoon_latitude, mapInfo.typhoon_longitude);
        }

        if (windCircleList !=null && !windCircleList.isEmpty()) {
            if (aMap != null) {
                // Later frames only change the transparency. For example, time 0.7 gives
                // transparency 0.3.
                if (windCircleOverlay != null) {
                    windCircleOverlay.setTransparency(1 - transparency);
                } else {
                    //初始化WindCircleOverlay
                    MJLogger.info("TyphoonMapDetailActivity", "add new windCircle layer");
                    WindCircle windCircle = windCircleList.get(0);
                    // Only the first wind circle is used to place the overlay; its center, as a
                    // fraction of the bitmap's size, gives the anchor inside the bitmap.
                    LatLngBounds latLngBounds = mapPresenter.getBitmapBounds(windCircle, point);
                    // The overlay is added only if the first circle and the position are both
                    // present; otherwise a later frame tries again.
                    if (windCircle != null && point != null) {
                        windCircleOverlay = aMap.addGroundOverlay(
                            new GroundOverlayOptions().positionFromBounds(latLngBounds).anchor((float) windCircle.getCenterX() / windCircle.getWidth(),
                                (float) windCircle.getCenterY() / windCircle.getHeight()).transparency(1 - transparency).image(
                                BitmapDescriptorFactory.fromBitmap(windCircleBitmap)));
                    }
                }
            }
        }

        // Once transparency is at or below 0.1, the typhoon icon is removed and the forecast
        // markers and dashed segments are added, chained from the current position as in the
        // branch above.
        if (transparency <= 0.1) {
            clearCenterOverlay();
            //最后的动画，就加载预测点！
            //绘制forecast的点，包括线段、点
            if (forecastList != null && !forecastList.isEmpty()) {
                for (int i = 0; i < forecastList.size(); i++) {
                    TyphoonForecast forecast = forecastList.get(i);
                    int lineColor = dataPresenter.getTyphoonColor(forecast.level);
                    if (aMap == null) {
                        continue;
                    }
                    LatLng point2 = new LatLng(forecast.latitude, forecast.longitude);
                    addForecastMarker(point2, forecast);
                    List<LatLng> leg = new ArrayList<>();
                    leg.add(point);
                    leg.add(point2);

                    PolylineOptions options = new PolylineOptions();
                    options.color(lineColor);
                    options.width(2);
                    options.setDottedLine(true);
                    options.setPoints(leg);
                    aMap.addPolyline(options);
                    point = point2;
                }
            }
        }

        //重新绘制实况路径线段
        point = null;
        if (detailList == null || detailList.isEmpty()) {
            return;
        }
        for (int i = 0; i < detailList.size(); i++) {
            if (aMap == null) {
                continue;
            }
            TyphoonMapDetail detail = detailList.get(i);
            if (detail == null) {
                continue;
            }
            LatLng point2 = new LatLng(detail.latitude, detail.longitude);

            int lineColor = dataPresenter.getTyphoonColor(detail.level);
            if (point != null && !point.equals(point2)) {
                aMap.addPolyline(new PolylineOptions().add(point, point2).color(lineColor).width(2));
            }
            point = point2;
        }
    }

    @Override
    public View getInfoWindow(@NonNull Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        render(marker, view);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Splits the snippet on '='. Five parts fill the track layout in order; four parts use the
     * forecast order, with index 2 as pressure and index 3 as wind, and hide the speed row. Any
     * other count leaves the view as inflated. String.split drops trailing empty strings, so a
     * five-field snippet ending in an empty field yields four parts.
     */
    public void render(Marker marker, View view) {
        String content = marker.getSnippet();
        if (TextUtils.isEmpty(content) || !content.contains("=")) {
            return;
        }
        String[] splits = content.split("=");
        TextView nameTv = view.findViewById(R.id.name);
        TextView windTv = view.findViewById(R.id.wind);
        TextView pressureTv = view.findViewById(R.id.pressure);
        TextView speedTv = view.findViewById(R.id.speed);
        TextView timeTv = view.findViewById(R.id.tv_time);
        TextView speedTvTitle = view.findViewById(R.id.tv_speed);
        if (splits == null) {
            return;
        }
        if (splits.length == 5) {
            timeTv.setText(splits[0]);
            nameTv.setText(" " + splits[1]);
            windTv.setText(" " + splits[2]);
            pressureTv.setText(" " + splits[3]);
            speedTv.setText(" " + splits[4]);
        } else if (splits.length == 4) {
            timeTv.setText(splits[0]);
            nameTv.setText(" " + splits[1]);
            windTv.setText(" " + splits[3]);
            pressureTv.setText(" " + splits[2]);
            speedTvTitle.setVisibility(View.GONE);
            speedTv.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        EventManager.getInstance().onEvent(EVENT_TAG.TYPHOON_MAP_DETAIL);
        selectedMarker = marker;
        marker.showInfoWindow();
        return true;
    }

    @Override
    public void onMapClick(@NonNull LatLng latLng) {
        if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
            selectedMarker = null;
        }
    }

    /**
     * Method is called when the map load is complete(aMap might not fully processed provided data)
     */
    @Override
    public void onMapLoaded() {
        aMap.setMinZoomLevel(1.7f);
        aMap.setMaxZoomLevel(16f);
        mapPresenter.handleIntent(getIntent());
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        addLegend();
        aMap.setInfoWindowAdapter(this);
        aMap.addOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        zoomToFitBounds();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        // Each lifecycle forward is null-guarded because onCreate can return before the map view
        // exists.
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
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
    public void onStop() {
        super.onStop();
    }

    /**
     * Method is called to save current instance state in provided Bundle
     *
     * @param outState Bundle in which to place your saved state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending drawHandler messages are not removed here; they stop drawing only through the
        // handler's isFinishing checks.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Removes the icon but keeps the reference, so later calls call remove again on the same
     * overlay until drawCenterOverlay replaces it.
     */
    private void clearCenterOverlay() {
        if (aMap != null && centerOverlay != null) {
            centerOverlay.remove();
        }
    }
}
