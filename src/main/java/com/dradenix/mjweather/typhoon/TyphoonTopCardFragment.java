/*
 * Shows one typhoon summary card whose map cannot be panned or zoomed. onCreate reads the card's
 * position and the TyphoonDetailInfo from the arguments. onCreateView inflates the layout and
 * registers for the map-loaded callback. onMapLoaded then hides the mask, draws two fixed grey
 * lines and calls showDetail, which fills the text, adds markers and a wind-circle image overlay,
 * and fits the camera around the typhoon and user points. The MapView must receive onCreate,
 * onResume, onPause, onSaveInstanceState, onLowMemory and onDestroy from the matching fragment
 * lifecycle methods, so each of these overrides forwards to it.
 */
package com.dradenix.mjweather.typhoon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.http.show.TyphoonDetailInfo;
import com.dradenix.http.show.WindCircle;
import com.dradenix.mjweather.typhoon.presenter.TyphoonDetailPresenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TyphoonTopCardFragment extends Fragment
        implements AMap.OnMapLoadedListener, TyphoonDetailPresenter.TyphoonDetailCallBack {


    private MapView mapView;
    private AMap aMap;
    /**
     * Overlay added by the most recent drawWindCircle call; it is removed only when a new image
     * has exactly the same bounds.
     */
    private GroundOverlay groundOverlay;
    /**
     * Covers the map from initView until onMapLoaded sets it to GONE.
     */
    private View mapMaskView;
    private RelativeLayout mapParentLayout;
    private TextView cityNameView, titleView, publishTimeView, alertTitleView, alertContentView;
    private ImageView myLocationButton;

    private TyphoonDetailPresenter presenter;
    private TyphoonDetailInfo detailInfo;

    /**
     * Bounds stored when a new overlay position is first used; drawWindCircle compares new bounds
     * against it to decide whether to replace the existing overlay.
     */
    private LatLngBounds overlayBounds;

    /**
     * Both stay -1 when no arguments are given, so the last-card margin rule in onCreateView never
     * matches.
     */
    private int cardIndex = -1, cardCount = -1;


    /**
     * Vertices of the solid grey polyline drawn by drawTrackPolylines. The map is not yet loaded
     * when they are used, so they are fixed points and not typhoon data.
     */
    public static final LatLng SOLID_LINE_POINT_1 = new LatLng(0, 105);
    public static final LatLng SOLID_LINE_POINT_2 = new LatLng(4.5, 113);
    public static final LatLng SOLID_LINE_POINT_3 = new LatLng(11, 119);
    public static final LatLng SOLID_LINE_POINT_4 = new LatLng(18, 119);
    public static final LatLng SOLID_LINE_POINT_5 = new LatLng(22, 127);
    public static final LatLng SOLID_LINE_POINT_6 = new LatLng(34, 127);

    /**
     * Vertices of the dotted grey polyline. It shares its first point with the solid line.
     */
    public static final LatLng DOTTED_LINE_POINT_1 = new LatLng(0, 105);
    public static final LatLng DOTTED_LINE_POINT_2 = new LatLng(0, 120);
    public static final LatLng DOTTED_LINE_POINT_3 = new LatLng(15, 132);
    public static final LatLng DOTTED_LINE_POINT_4 = new LatLng(34, 132);


    /**
     * Places the wind-circle bitmap so that the pixel at (centerX, centerY) sits on the typhoon
     * centre. The presenter turns each pixel distance into a point offset from the centre at
     * bearings 0, 180, 270 and 90. Example: a 200 by 100 image with centre (50, 40) is offset 40
     * north, 60 south, 50 west and 150 east. Returns without drawing if the bitmap is null.
     */
    private void drawWindCircle(Bitmap bitmap, WindCircle windCircle, AMap aMap, LatLng centerLatLng) {
        if (null == bitmap) return;
        MJLogger.debug("TyphoonTopCardFragment", "windCircle centerY:" + windCircle.getCenterY() + ", centerX:" + windCircle.getCenterX() + ", height:" + windCircle.getHeight() + ", width:" + windCircle.getWidth());
        LatLng top = presenter.offsetLatLng(windCircle.getCenterY(), centerLatLng, 0);
        LatLng bottom = presenter.offsetLatLng(windCircle.getHeight() - windCircle.getCenterY(), centerLatLng, 180);
        LatLng left = presenter.offsetLatLng(windCircle.getCenterX(), centerLatLng, 270);
        LatLng right = presenter.offsetLatLng(windCircle.getWidth() - windCircle.getCenterX(), centerLatLng, 90);
        MJLogger.debug("TyphoonTopCardFragment", "Center:" + centerLatLng.latitude + ":" + centerLatLng.longitude + ",Top:" + top.latitude + ":" + top.longitude + ",Bottom:" + bottom.latitude + ":" + bottom.longitude + ",Left:" + left.latitude + ":" + left.longitude + ",Right:" + right.latitude + ":" + right.longitude);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The four corners combine the north/south latitudes with the west/east longitudes to give
        // the rectangle that the overlay stretches the image over.
        LatLngBounds bounds = builder.
                include(new LatLng(top.latitude, left.longitude)).
                include(new LatLng(top.latitude, right.longitude)).
                include(new LatLng(bottom.latitude, right.longitude)).
                include(new LatLng(bottom.latitude, left.longitude)).
                build();
        // The same rectangle as before means only the image changed, so the old overlay is swapped
        // out rather than stacked.
        if (areBoundsEqual(bounds, overlayBounds) && null != groundOverlay) {
            // 可以理解为同一张图片的叠加更新，先移除，再重新添加
            groundOverlay.remove();
            groundOverlay = this.aMap.addGroundOverlay(new GroundOverlayOptions()
                    .positionFromBounds(bounds)
                    .image(BitmapDescriptorFactory.fromBitmap(bitmap)));
        } else {
            overlayBounds = bounds;
            groundOverlay = this.aMap.addGroundOverlay(new GroundOverlayOptions()
                    .positionFromBounds(bounds)
                    .image(BitmapDescriptorFactory.fromBitmap(bitmap)));

        }
    }


    /**
     * Drops the marker silently when the map has not been obtained yet.
     */
    private void addMarker(AMap aMap, MarkerOptions markerOptions) {
        if (null == aMap) {
            return;
        }
        aMap.addMarker(markerOptions);
    }

    /**
     * Must run after the map has loaded, because it adds markers and overlays to aMap. Each text
     * field is set only when its value is non-empty, so layout defaults remain for missing data.
     */
    private void showDetail(final TyphoonDetailInfo detailInfo) {
        if (null == detailInfo) return;
        String tsnName = detailInfo.typhoon_name;
        long timestamp = detailInfo.update_time;
        String tsnTitle = detailInfo.typhoon_desc;
        String tsnOperInfo = detailInfo.typhoo_oper_desc;
        if (!TextUtils.isEmpty(tsnName)) {
            titleView.setText(tsnName);
        }
        if (!TextUtils.isEmpty(tsnTitle)) {
            alertContentView.setText(tsnTitle);
        }
        if (!TextUtils.isEmpty(tsnOperInfo)) {
            alertTitleView.setText(tsnOperInfo);
        }
        // The formatter uses the device time zone unless the current area's weather detail
        // supplies its own.
        SimpleDateFormat sdf = new SimpleDateFormat("M月d日 HH:mm", AppDelegate.getAppContext().getResources()
                .getConfiguration().locale);
        Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
        if (null != weather && null != weather.mDetail) {
            sdf.setTimeZone(weather.mDetail.getTimeZone());
            String cityName = weather.mDetail.mCityName;
            if (!TextUtils.isEmpty(cityName)) {
                cityNameView.setText(cityName);
                // The location icon is shown only for an area found by positioning. Setting bounds
                // first is required for setCompoundDrawables to draw the icon.
                if (weather.isLocation()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.typhoon_location_icon);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    cityNameView.setCompoundDrawables(drawable, null, null, null);
                    cityNameView.setCompoundDrawablePadding(DeviceTool.dpToPx(5f));
                }
            }
        }
        // Scales a seconds-based value up to milliseconds by padding it to 13 digits. Example:
        // 1234567890 has 10 digits, so length is 3, the loop runs 3 times and the value becomes
        // 1234567890000. A value of 0 stays 0.
        if (String.valueOf(timestamp).length() < 13) {
            int length = 13 - String.valueOf(timestamp).length();
            while (--length >= 0) {
                timestamp *= 10;
            }
        }
        String publishTime = sdf.format(new Date(timestamp));
        if (!TextUtils.isEmpty(publishTime)) {
            publishTimeView.setText(publishTime);
        }
        LatLng tsnLatLng = new LatLng(detailInfo.typhoon_latitude, detailInfo.typhoon_longitude);
        LatLng userLatLng = new LatLng(detailInfo.user_latitude, detailInfo.user_longitude);
        MarkerOptions userLocationOptions = new MarkerOptions()
                .position(userLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.typhoon_user_location));
        // The user marker is always added. The typhoon is shown either as the wind-circle overlay
        // or, when there are no circles, as a typhoon icon marker.
        addMarker(aMap, userLocationOptions);
        List<WindCircle> windCircles = detailInfo.wind_circle_list;

        //绘制风圈
        if (null != windCircles && !windCircles.isEmpty()) {
            Bitmap circleBitmap = presenter.createWindCircleBitmap(windCircles);
            // The whole list is rendered into one bitmap, but only the first circle's size and
            // centre position it on the map.
            drawWindCircle(circleBitmap, windCircles.get(0), aMap, tsnLatLng);
        } else {
            MarkerOptions tsnLocationOptions = new MarkerOptions().position(tsnLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.typhoon_icon));
            addMarker(aMap, tsnLocationOptions);
        }
        // Posted so the line count is read after the text has been laid out. Fewer than 4 lines
        // shrinks the map area to 180dp.
        alertContentView.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = alertContentView.getLineCount();
                if (lineCount < 4) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapParentLayout.getLayoutParams();
                    layoutParams.height = DeviceTool.dpToPx(180f);
                    mapParentLayout.setLayoutParams(layoutParams);
                }
            }
        });

        // The map area and the location button open the same detail screen.
        mapParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTyphoonDetail(detailInfo.typhoon_num, detailInfo.typhoon_name);
            }
        });
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTyphoonDetail(detailInfo.typhoon_num, detailInfo.typhoon_name);
            }
        });

    }

    /**
     * Adds the fixed polylines, 1px wide and grey at full opacity; the second one is dashed.
     */
    private void drawTrackPolylines() {
        aMap.addPolyline((new PolylineOptions())
                .add(SOLID_LINE_POINT_1, SOLID_LINE_POINT_2, SOLID_LINE_POINT_3,
                        SOLID_LINE_POINT_4, SOLID_LINE_POINT_5, SOLID_LINE_POINT_6).color(0xFF999999).width(1));
        List<LatLng> latLngs = new ArrayList<>();
        latLngs.add(DOTTED_LINE_POINT_1);
        latLngs.add(DOTTED_LINE_POINT_2);
        latLngs.add(DOTTED_LINE_POINT_3);
        latLngs.add(DOTTED_LINE_POINT_4);
        aMap.addPolyline((new PolylineOptions()).addAll(latLngs).color(0xFF999999).width(1).setDottedLine(true));
    }

    private void drawTrack() {
        drawTrackPolylines();
    }

    /**
     * 判断叠加层范围是否相等
     */
    private boolean areBoundsEqual(LatLngBounds newBounds, LatLngBounds oldBounds) {
        if (null == newBounds || null == oldBounds) return false;
        if (null != newBounds.northeast && null != oldBounds.northeast
                && null != newBounds.southwest && null != oldBounds.southwest) {
            if (newBounds.northeast.equals(oldBounds.northeast) && newBounds.southwest.equals(oldBounds.southwest)) {
                return true;
            }

        }
        return false;
    }

    /**
     * The click event is logged before the network check, so offline taps are counted too.
     * Offline, only a toast is shown and no screen is opened.
     */
    private void openTyphoonDetail(String typhoonNum, String typhoonName) {
        EventManager.getInstance().onEvent(EVENT_TAG.TYPHOON_MAP_CLICK, typhoonNum);
        if (DeviceTool.isNetworkAvailable()) {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, TyphoonMapDetailActivity.class);
            intent.putExtra("typhoonNum", typhoonNum);
            intent.putExtra("typhoonName", typhoonName);
            activity.startActivity(intent);
        } else {
            Toast.makeText(AppDelegate.getAppContext(), getString(R.string.network_connect_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run before aMap is taken from mapView in onCreateView. The mask is made visible here
     * and hidden again once the map has loaded.
     */
    private void initView(View rootView) {
        if (null == rootView) return;
        cityNameView = (TextView) rootView.findViewById(R.id.typhoon_city_name);
        titleView = (TextView) rootView.findViewById(R.id.tv_typhoon_title);
        publishTimeView = (TextView) rootView.findViewById(R.id.typhoon_publish_time);
        alertContentView = (TextView) rootView.findViewById(R.id.typhoon_alert_content);
        alertTitleView = (TextView) rootView.findViewById(R.id.tv_typhoon_alert);
        mapView = (MapView) rootView.findViewById(R.id.map_view);
        mapMaskView = rootView.findViewById(R.id.map_view_mask);
        mapMaskView.setVisibility(View.VISIBLE);
        mapParentLayout = (RelativeLayout) rootView.findViewById(R.id.typhoon_map_parent);
        myLocationButton = (ImageView) rootView.findViewById(R.id.iv_my_location);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            cardIndex = bundle.getInt("index");
            cardCount = bundle.getInt("size");
            detailInfo = (TyphoonDetailInfo) bundle.getSerializable("info");
        }
        // The presenter receives this fragment as its callback and supplies the coordinate offsets
        // and wind-circle bitmap used in drawing.
        presenter = new TyphoonDetailPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // Map layout inflation can fail at runtime. The error is logged, the user is notified, the
        // host activity is closed and null is returned, so nothing below runs.
        try {
            rootView = inflater.inflate(R.layout.layout_typhoon_top_info, container, false);
        } catch (Throwable ex) {
            MJLogger.e("TyphoonTopCardFragment", ex);
            Toast.makeText(getActivity(), R.string.mapbox_map_load_error, Toast.LENGTH_LONG).show();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        if (null == rootView) return null;

        //如果一个切换城市中包含的台风卡片仅有一个或者这是最后一个卡片，那么设置10dp边距
        RelativeLayout rlMapViewParent = (RelativeLayout) rootView.findViewById(R.id.rl_typhoon_card);
        // A single card or the last of several gets 10dp margins on every side. Example: size 3,
        // index 2 matches; index 1 does not.
        if (cardCount == 1 || cardIndex == cardCount - 1) {
            RelativeLayout.LayoutParams mapViewParentLayoutParams = (RelativeLayout.LayoutParams) rlMapViewParent.getLayoutParams();
            mapViewParentLayoutParams.setMargins(DeviceTool.dpToPx(10f), DeviceTool.dpToPx(10f), DeviceTool.dpToPx(10f), DeviceTool.dpToPx(10f));
            rlMapViewParent.setLayoutParams(mapViewParentLayoutParams);
        }
        initView(rootView);
        aMap = mapView.getMap();
        // Drawing is deferred to onMapLoaded, because markers and camera moves need a loaded map.
        aMap.addOnMapLoadedListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mapView) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (null != mapView) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onMapLoaded() {
        mapMaskView.setVisibility(View.GONE);
        aMap.setMaxZoomLevel(16);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);
        uiSettings.setAllGesturesEnabled(false);
        drawTrack();
        showDetail(detailInfo);

        if (null != detailInfo && null != aMap) {
            LatLng tsnLatLng = new LatLng(detailInfo.typhoon_latitude, detailInfo.typhoon_longitude);
            LatLng userLatLng = new LatLng(detailInfo.user_latitude, detailInfo.user_longitude);
            // Fits both the typhoon and the user location in view with 15dp padding. This runs
            // after showDetail has added the markers and overlay.
            LatLngBounds bounds = new LatLngBounds.Builder().include(tsnLatLng).include(userLatLng).build();
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, DeviceTool.dpToPx(15f)));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mapView) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mapView) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mapView) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // MapView.onCreate is called here, after initView has assigned mapView in onCreateView, so
        // mapView is set whenever inflation succeeded.
        if (null != mapView) {
            mapView.onCreate(savedInstanceState);
        }
    }

}
