/*
 * Shows attraction points on an AMap map and lets the user open a point's detail page.
 * onCreateView inflates the map and tip views and calls initMap. The map-loaded callback sets zoom
 * limits, installs the listeners and calls loadIfNeeded. requestMapData picks a request: the last
 * AMap location first, then a city id (from the argument or the current area), else a default
 * request. All three requests report to mapCallback, which merges markers through showMarkers and
 * moves the camera. The listeners share selectedMarker and markerSelecting, while requesting and
 * hasMarkerData stop repeated loads; the host must call onEnter and onExit, and lifecycle calls
 * are forwarded to the MapView.
 */
package com.dradenix.redleaves.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJFragment;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.helper.MJTipHelper;
import com.dradenix.http.redleaves.RLMapRequest;
import com.dradenix.http.redleaves.entity.RLMapResponse;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.location.util.LocationUtil;
import com.dradenix.redleaves.R;
import com.dradenix.redleaves.RedLeavesDetailActivity;
import com.dradenix.redleaves.data.RedLeavesPreference;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RedLeavesSceneMapFragment extends MJFragment implements View.OnClickListener {

    private static final String TAG = "RedLeavesSceneMapFragme";

    private MapView mapView;
    private AMap aMap;
    /**
     * Updated on every finished camera move and reused when centring on a clicked marker or a
     * location, so the user's zoom is kept; starts at 8.
     */
    private double zoomLevel = 8f;//默认8级
    private BitmapDescriptor normalIcon;
    private BitmapDescriptor clickIcon;
    /**
     * Set once showMarkers runs; after that the no-data tip is suppressed and loadIfNeeded stops
     * requesting.
     */
    private boolean hasMarkerData = false;
    /**
     * True from the start of requestMapData until mapCallback finishes; loadIfNeeded and
     * updateCity read it to avoid duplicate requests.
     */
    private boolean requesting = false;
    /**
     * True from a marker click until that click's camera animation finishes, so onCameraChange
     * does not deselect the marker that started the move.
     */
    private boolean markerSelecting = false;
    private Marker selectedMarker;
    private ImageView locationButton;
    private View mapMask;
    /**
     * Keyed by position so showMarkers can tell which response points already have a marker; this
     * relies on LatLng equality.
     */
    private SimpleArrayMap<LatLng, Marker> markerMap;
    /**
     * positionMarker and targetMarker sit at the same point (see showLocationMarker) and are never
     * removed by showMarkers.
     */
    private Marker positionMarker;
    private Marker targetMarker;//指定城市图标
    /**
     * Set when showLocationMarker runs before aMap exists; the map-loaded callback then replays it
     * with cityLatLng.
     */
    private boolean pendingLocate = false;
    private int cityId = 0;
    /**
     * Lets updateCity start a new request for a different city even while one is in flight.
     */
    private int lastCityId = 0;
    private LinearLayout tipLayout;
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    private boolean isLocation = false;
    /**
     * Target of the location button; set from the device location or from the city coordinates in
     * the response.
     */
    private LatLng cityLatLng;

    /**
     * Created lazily once and shared by every selected marker.
     */
    private BitmapDescriptor getClickIcon() {
        if (null == clickIcon) {
            clickIcon = BitmapDescriptorFactory.fromResource(R.drawable.red_leaves_map_icon_click);
        }
        return clickIcon;
    }

    /**
     * Called once, from the map-loaded callback, so aMap is non-null here.
     */
    private void setMapListeners() {

        aMap.addOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // An ordinary pan or zoom clears the selection, but not while the move was started
                // by a marker click.
                if (!markerSelecting && selectedMarker != null) {
                    selectedMarker.hideInfoWindow();
                    selectedMarker.setIcon(getNormalIcon());
                    selectedMarker = null;
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                //记录缩放等级
                zoomLevel = cameraPosition.zoom;
                markerSelecting = false;
            }
        });

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // The flag must be set before moveCamera, or the resulting camera change would
                // immediately deselect this marker.
                markerSelecting = true;
                selectedMarker = marker;
                moveCamera(marker.getPosition(), zoomLevel);

                setTipVisible(false);

                // Returning false keeps AMap's default handling, which shows the info window and
                // so calls getInfoWindow below.
                return false;
            }

        });

        aMap.addOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (selectedMarker != null) {
                    selectedMarker.hideInfoWindow();
                    selectedMarker.setIcon(getNormalIcon());
                    selectedMarker = null;
                }
            }
        });

        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // A new view is inflated for each window; a marker with an empty title gets a GONE
                // view, so only its icon changes.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.red_leaves_scene_map_info, null);
                TextView textView = view.findViewById(R.id.red_leaves_info_text);
                String title = marker.getTitle();

                if (!TextUtils.isEmpty(title)) {
                    textView.setText(title);
                } else {
                    view.setVisibility(View.GONE);
                }
                // Showing the window is what switches a marker to the clicked icon; deselection in
                // the other listeners switches it back.
                marker.setIcon(getClickIcon());
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        aMap.addOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(@NonNull Marker marker) {
                // The snippet is "id@picNum" as built in showMarkers; e.g. "12@3" gives 12. "12@"
                // splits to a single element because trailing empty strings are dropped, so no
                // page opens.
                int attractionId = -1;
                String snippet = marker.getSnippet();
                if (!TextUtils.isEmpty(snippet) && snippet.contains("@")) {
                    String[] split = snippet.split("@");
                    if (split.length > 1) {
                        String strId = split[0];
                        try {
                            attractionId = Integer.parseInt(strId);
                        } catch (NumberFormatException e) {
                            MJLogger.e(TAG, e);
                        }
                    }
                }
                // An id that failed to parse stays -1, and ids of 0 or less never open the detail
                // page.
                if (attractionId > 0) {
                    RedLeavesDetailActivity.start(getContext(), attractionId, cityId, isLocation);
                }
            }
        });

    }

    private BitmapDescriptor getNormalIcon() {
        if (normalIcon == null) {
            normalIcon = BitmapDescriptorFactory.fromResource(R.drawable.red_leaves_map_icon);
        }
        return normalIcon;
    }

    /**
     * Shared by the location, city and default requests; results are dropped once the fragment is
     * no longer attached.
     */
    private MJHttpCallback<RLMapResponse> mapCallback = new MJHttpCallback<RLMapResponse>() {
        @Override
        protected void onSuccess(RLMapResponse mapInfo) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (!isAdded() || isDetached()) {
                return;
            }
            // A non-empty list is merged into the map; an empty or missing list only shows the tip
            // while no data has ever arrived.
            if (mapInfo != null && mapInfo.attraction_list != null && !mapInfo.attraction_list.isEmpty()) {
                showMarkers(mapInfo.attraction_list);
            } else {
                //有数据后就不提示了
                if (!hasMarkerData) {
                    MJTipHelper.showFailTip(getActivity(), getResources().getString(R.string.red_leaves_no_data));
                }
            }
            // A (0, 0) city is treated as absent and falls back to the default position.
            if (mapInfo != null && (mapInfo.city_lat != 0 || mapInfo.city_lon != 0)) {
                LatLng latLng = new LatLng(mapInfo.city_lat, mapInfo.city_lon);
                cityLatLng = latLng;
                locationButton.setVisibility(View.VISIBLE);
                moveCamera(latLng, 8D);
            } else {
                moveToDefaultPosition();
            }
            requesting = false;
        }

        @Override
        protected void onFailed(MJException e) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (!isAdded() || isDetached()) {
                return;
            }
            if (!hasMarkerData) {
                MJTipHelper.showFailTip(getActivity(), getResources().getString(R.string.red_leaves_no_data));
            }
            moveToDefaultPosition();
            requesting = false;
        }
    };

    /**
     * Tries the stored AMap location when isLocation is set; otherwise or without a valid
     * location, it uses the city id, then the current area's city, then the default request.
     */
    private void requestMapData(int cityId, boolean isLocation) {
        if (mapView == null) {
            return;
        }
        if (locationButton == null) {
            return;
        }
        requesting = true;
        if (isLocation) {
            MJLocation location = HistoryLocationHelper.getHistoryLocation(getContext(), MJLocationSource.AMAP_LOCATION);
            if (location != null && LocationUtil.isLocationValid(location)) {
                //使用高德定位
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                showLocationMarker(latLng);
                moveCamera(latLng, zoomLevel);
                // Coordinate request; note longitude is passed before latitude.
                RLMapRequest request = new RLMapRequest(1, location.getLongitude(), location.getLatitude());
                request.execute(mapCallback);

                cityLatLng = latLng;
                locationButton.setVisibility(View.VISIBLE);
                // Skips the city-based request below once a location request is sent.
                return;
            }
        }
        // Only the parameter is replaced by the current area's city; the cityId field is
        // unchanged.
        if (cityId <= 0) {
            AreaInfo currentInfo = MJAreaManager.getCurrentArea();
            if (currentInfo != null) {
                cityId = currentInfo.cityId;
            }
        }
        if (cityId > 0) {
            RLMapRequest request = new RLMapRequest(1, cityId);
            request.execute(mapCallback);
        } else {
            requestDefaultData();
        }
    }



    /**
     * 点击城市图标
     */
    private void moveToCity() {
        if (cityLatLng != null) {
            moveCamera(cityLatLng, 8f);
        }
    }

    /**
     * Does nothing before the map is ready; animates over 300 ms.
     */
    private void moveCamera(LatLng latLng, double level) {
        if (aMap == null) {
            return;
        }
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, (float) level);
        aMap.animateCamera(update, 300, null);
    }

    /**
     * 没有定位
     */
    private void requestDefaultData() {
        RLMapRequest request = new RLMapRequest(1);
        request.execute(mapCallback);
    }

    /**
     * Diffs the new points against the map: points whose position has no marker are added, and
     * on-screen markers missing from the response are removed. E.g. with markers at A and B and a
     * response of B and C, A is removed, B is kept and C is added.
     */
    private void showMarkers(List<RLMapResponse.MapPoint> mapPoints) {
        if (aMap == null) {
            return;
        }
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        hasMarkerData = true;
        //去除原地图上没有的点
        List<RLMapResponse.MapPoint> needAddPoint = new ArrayList<>();
        List<LatLng> dListLatLng = new ArrayList<>();
        for (RLMapResponse.MapPoint mapPoint : mapPoints) {
            LatLng ll = new LatLng(mapPoint.lat, mapPoint.lon);
            dListLatLng.add(ll);
            if (!markerMap.containsKey(ll)) {
                needAddPoint.add(mapPoint);
            }
        }
        // Only markers AMap reports on screen are checked; the selected, target and position
        // markers are always kept.
        Iterator<Marker> markerIterator = aMap.getMapScreenMarkers().iterator();
        while (markerIterator.hasNext()) {
            Marker next = markerIterator.next();
            if (!dListLatLng.contains(next.getPosition()) && next != selectedMarker
                    && next != targetMarker && next != positionMarker) {
                markerMap.remove(next.getPosition());
                next.remove();
            }
        }

        for (RLMapResponse.MapPoint mapPoint : needAddPoint) {
            MarkerOptions markerOptions = new MarkerOptions();
            LatLng latLng = new LatLng(mapPoint.lat, mapPoint.lon);
            markerOptions.position(latLng);
            markerOptions.title(mapPoint.attractionName);
            // Encodes the id for the info-window click listener to parse.
            markerOptions.snippet(mapPoint.attractionId + "@" + mapPoint.attractionPicNum);
            markerOptions.icon(getNormalIcon());
            Marker marker = aMap.addMarker(markerOptions);

            markerMap.put(latLng, marker);
        }
    }


    /**
     * Disables rotation, tilt and zoom buttons; protected so a subclass can change the gestures.
     */
    protected void configUiSettings(UiSettings uiSettings) {
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
    }

    public void loadIfNeeded() {
        if (requesting) {
            return;
        }
        if (!hasMarkerData) {
            requestMapData(cityId, isLocation);
        }
    }

    /**
     * Listeners and loading wait for the map-loaded callback, so no request or marker work runs on
     * an unloaded map.
     */
    public void initMap() {
        if (mapView == null) {
            return;
        }
        aMap = mapView.getMap();
        aMap.addOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                mapMask.setVisibility(View.GONE);
                // Allowed zoom is 1.7 to 16; the default position's 1.8 lies inside it.
                aMap.setMinZoomLevel(1.7f);
                aMap.setMaxZoomLevel(16f);
                configUiSettings(aMap.getUiSettings());
                setMapListeners();
                loadIfNeeded();
                // Replays a showLocationMarker call that arrived before aMap was set.
                if (pendingLocate && cityLatLng != null) {
                    showLocationMarker(cityLatLng);
                    pendingLocate = false;
                }
            }
        });
    }

    /**
     * onEnter and onExit let the host resume and pause the map separately from the fragment's own
     * lifecycle.
     */
    public void onEnter() {
        MJLogger.info(TAG, "RedLeavesSceneMapFragment onEnter ");
        if (mapView != null) {
            mapView.onResume();
        }
    }

    public void onExit() {
        MJLogger.info(TAG, "RedLeavesSceneMapFragment onExit ");
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == locationButton) {
            moveToCity();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view or request, so showMarkers can always use it.
        markerMap = new SimpleArrayMap<>();
        Bundle arguments = getArguments();
        if (arguments != null) {
            cityId = arguments.getInt("city_id", 0);
            // A missing key means location mode; without any arguments isLocation stays false.
            isLocation = arguments.getBoolean("is_location", true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If inflating the map layout throws, a toast is shown and a null view returned, leaving
        // mapView null so the map calls guarded on it do nothing.
        View view = null;
        try {
            view = inflater.inflate(R.layout.layout_red_leaves_scene_map, container, false);
        } catch (Throwable throwAble) {
            // 地图加载失败
            MJLogger.e(TAG, throwAble);
            Toast.makeText(getActivity(), R.string.mapbox_map_load_error, Toast.LENGTH_LONG).show();
        }

        if (view == null) {
            return null;
        }

        mapView = (MapView) view.findViewById(R.id.map_view);
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }

        mapMask = view.findViewById(R.id.map_view_mask);
        // Covers the map until onMapLoaded hides it.
        mapMask.setVisibility(View.VISIBLE);

        locationButton = (ImageView) view.findViewById(R.id.iv_my_location);
        tipLayout = view.findViewById(R.id.ll_red_leaves_scene_map_tip);

        locationButton.setOnClickListener(this);
        // Hidden until a city or location centre is known.
        locationButton.setVisibility(View.INVISIBLE);
        initMap();

        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(600);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before the final visibility is set so the view does not
                // stay at the animated alpha.
                tipLayout.clearAnimation();
                tipLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(600);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tipLayout.clearAnimation();
                tipLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The stored timestamp marks the first-run tip as shown; any positive value means it was
        // shown before.
        RedLeavesPreference preference = new RedLeavesPreference();
        long mapTipLastTime = preference.getSceneMapTipsShowed();
        if (mapTipLastTime > 0) {
            //不是首次
            setTipVisible(false);
        } else {
            //首次显示
            setTipVisible(true);
            preference.setSceneMapTipsShowed(System.currentTimeMillis());
        }

        return view;
    }

    /**
     * Showing sets VISIBLE and fades in; hiding only starts the fade-out, and GONE is applied when
     * that animation ends.
     */
    private void setTipVisible(boolean visible) {
        if (visible) {
            //显示
            if (tipLayout.getVisibility() != View.VISIBLE) {
                tipLayout.setVisibility(View.VISIBLE);
                tipLayout.startAnimation(fadeInAnimation);
            }
        } else {
            //隐藏
            if (tipLayout.getVisibility() != View.GONE) {
                tipLayout.startAnimation(fadeOutAnimation);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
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

    /**
     * Requests unless one is in flight for the same city; e.g. while 101 loads, updateCity(101, …)
     * is skipped but updateCity(202, …) requests again.
     */
    public void updateCity(int cityId, boolean isLocation) {
        this.cityId = cityId;
        this.isLocation = isLocation;
        if (!requesting || lastCityId != cityId) {
            lastCityId = cityId;
            requestMapData(cityId, isLocation);
        }
    }


    /**
     * Draws a pin anchored at its bottom centre and a dot anchored at its centre at the same
     * point; earlier ones are removed first, so at most one pair exists.
     */
    public void showLocationMarker(LatLng cityLatLng) {
        if (aMap == null) {
            pendingLocate = true;
            return;
        }

        if (targetMarker != null) {
            targetMarker.remove();
        }
        targetMarker =  aMap.addMarker(new MarkerOptions()
                .position(cityLatLng)
                .anchor(0.5f, 1f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.short_time_map_click_marker)));

        if (positionMarker != null) {
            positionMarker.remove();
        }

        positionMarker =  aMap.addMarker(new MarkerOptions()
                .position(cityLatLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.short_time_map_myposition)));
    }

    /**
     * Fallback when no city position is known, at a zoom that shows a wide area.
     */
    private void moveToDefaultPosition() {
        LatLng latLng = new LatLng(31.8289, 102.4543);
        moveCamera(latLng, 1.8f);
    }

}
