/*
 * Shows air-quality check points on an embedded AMap map, each as a marker whose icon is a small
 * bitmap labelled with a pollutant value. The host forwards lifecycle calls (onCreate, onResume,
 * onPause, onSaveInstanceState, onLowMemory, onDestroy) to the MapView. initMap waits for the map
 * to load, then sets zoom limits, attaches listeners and makes the first fetch. Each time the
 * camera settles, the new zoom and center are stored, and a fetch is requested from
 * MapAqiPresenter if the center moved. The presenter answers through showAqiPoints, which turns
 * beans into markers keyed by exact position, capped at 500, with icons cached by value.
 * skipCameraMove keeps a marker-driven camera move from closing the info window it just opened.
 */
package com.dradenix.mjweather.aqi.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.dradenix.base.AqiValueProvider;
import com.dradenix.bus.Bus;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.weather.entity.AqiPointMapEntity;
import com.dradenix.location.util.LocationUtil;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.AQIActivity;
import com.dradenix.mjweather.aqi.AqiValueType;
import com.dradenix.mjweather.aqi.presenter.AqiMapPresenter;
import com.dradenix.mjweather.aqi.presenter.MapAqiPresenter;
import com.dradenix.mjweather.aqi.view.IMapAqiView;
import com.dradenix.mjweather.event.UpdateAqiDataEvent;
import com.dradenix.mjweather.me.control.MJMVPViewControl;
import com.dradenix.mjweather.setting.fragment.SettingDevelopConsoleFragment;
import com.dradenix.share.ShareImageManager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AQIMapViewControl extends MJMVPViewControl<AreaInfo, MapAqiPresenter> implements IMapAqiView {
    /**
     * Duration in milliseconds passed to every animateCamera call.
     */
    private int animDuration = 300;
    private AMap aMap;
    private MapView mapView;
    /**
     * Zoom the camera last settled at; fetchPoints compares it with lastZoom, and getScaledZoom
     * converts it before it is sent to the presenter.
     */
    protected double zoomLevel = 9;
    private Marker myLocationMarker;
    AqiValueType valueType = AqiValueType.AQI;
    private long timestamp;
    private ImageView myLocationButton;
    private LatLng locationLatLng;    //current location latLng
    private boolean isLocationCity;
    private LatLng cityLatLng;        //current city latLng
    private View mapMask;
    private ImageView fullScreenButton;
    private String tag;
    private OnMapLoadListener mapLoadListener;
    private boolean autoFetch = true;

    private LatLng lastFetchLatLng = null; // last fetch latlng
    private LatLng centerLatLng;       // center point of current map

    /**
     * Icons keyed only by the displayed integer value, so later beans with the same value reuse
     * the first icon built, including the background chosen from that first bean's colour level.
     */
    private SparseArray<BitmapDescriptor> iconCache = new SparseArray<>(500);

    /**
     * Beans whose markers were newly created by showAqiPoints, oldest first, capped at 500 in
     * addMarkers.
     */
    private LinkedList<AqiPointMapEntity.ResultBean> resultBeans = new LinkedList<>();
    /**
     * Marker positions in insertion order, used to evict the oldest marker once 500 exist; kept in
     * step with markerMap.
     */
    private LinkedList<LatLng> markerKeys = new LinkedList<>();
    private HashMap<LatLng, Marker> markerMap = new HashMap<>(500);
    private TextView developInfoView;

    /**
     * Set just before a marker-driven camera move so onCameraChange does not hide the info window
     * that was just opened; cleared when the camera settles.
     */
    private boolean skipCameraMove = false;
    /**
     * Zoom used by the last fetch; starts at 0, so the first fetch always clears markers.
     */
    private double lastZoom;
    private Marker selectedMarker;
    /**
     * Position whose info window should open as soon as addMarkers creates a marker there, set by
     * showMarkerInfo when no on-screen marker matched.
     */
    private LatLng pendingLatLng;

    public AQIMapViewControl(Context context) {
        super(context);
    }

    /**
     * True when nothing was fetched yet or the center differs from the last fetch center;
     * LatLng.equals compares exactly, so any pan at all counts as new.
     */
    private boolean isNewPosition(LatLng latLng) {
        if (lastFetchLatLng == null) {
            return true;
        }
        return !lastFetchLatLng.equals(latLng);
    }

    @Override
    public void onBindViewData(AreaInfo data) {

    }

    /**
     * Called once from onMapLoaded, so aMap and the views bound in onCreatedView are already set.
     */
    private void addListener() {
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用moveToLocation定位当前城市
                if (!isLocationCity && cityLatLng != null) {
                    // A city that is not the located one, with known coordinates, is re-centered
                    // at zoom 9; otherwise the presenter locates the device.
                    animateToPosition(cityLatLng, 9, true);
                } else {
                    moveToMyLocation(9);
                }
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The camera is moving toward a tapped marker, so its info window stays open.
                if (skipCameraMove) {
                    return;
                }

                if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
                    selectedMarker.hideInfoWindow();
                    selectedMarker = null;
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {

                // Cleared first so that even a null position ends the suppression.
                skipCameraMove = false;
                if (cameraPosition == null) {
                    return;
                }
                MJLogger.info("AQIMapViewControl-" + tag, "onCameraChangeFinish");
                // A zoom event is logged only when the zoom actually changed; zoomLevel is
                // overwritten right after, so the comparison must come first.
                if (cameraPosition.zoom != zoomLevel) {
                    EventManager.getInstance().onEvent(EVENT_TAG.AQI_MAP_ZOOM);
                }
                zoomLevel = cameraPosition.zoom;
                developInfoView.setText("current zoom is " + zoomLevel);
                centerLatLng = cameraPosition.target;
                final boolean isNewPos = isNewPosition(centerLatLng);
                // lastFetchLatLng is updated only when a fetch is actually made, so with autoFetch
                // off a later settle at a new center still counts as new.
                if (autoFetch && isNewPos) {
                    fetchPoints();
                    lastFetchLatLng = centerLatLng;
                    MJLogger.info("AQIMapViewControl-" + tag, "autoFetchPointWhenMapMove");
                }

                // The location button is hidden while the camera is centered on the located
                // position, judged per axis by LocationUtil.isSameCoordinate, and shown again once
                // the user pans away.
                if (isLocationCity && locationLatLng != null) {
                    if (LocationUtil.isSameCoordinate(cameraPosition.target.latitude, locationLatLng.latitude)
                            && LocationUtil.isSameCoordinate(cameraPosition.target.longitude, locationLatLng.longitude)) {
                        myLocationButton.setVisibility(View.INVISIBLE);
                    } else {
                        myLocationButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double lat;
                double lon;
                // Coordinates come from the city point, else from the presenter's current
                // position, else both -1; the last launch argument tells whether the presenter has
                // no current position.
                if (cityLatLng != null) {
                    lat = cityLatLng.latitude;
                    lon = cityLatLng.longitude;
                } else {
                    LatLng latLng = getPresenter().getCurrentLatLng();
                    if (latLng != null) {
                        lat = latLng.latitude;
                        lon = latLng.longitude;
                    } else {
                        lat = -1;
                        lon = -1;
                    }
                }
                // The context must be an AQIActivity here, or the cast throws ClassCastException.
                final String aqiPublishTime = ((AQIActivity) getContext()).getAqiPublishTime();
                AqiMapPresenter.launch(getContext(), getData(), lat, lon, aqiPublishTime, getPresenter().getCurrentLatLng() == null);
                EventManager.getInstance().onEvent(EVENT_TAG.AQI_MAP_FULL_CLICK);
            }
        });

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                //location marker
                if (myLocationMarker == marker) {
                    return true;
                }
                selectedMarker = marker;
                // Must be set before showInfoWindow and moveTo, because the camera change they
                // trigger would otherwise hide the window at once.
                skipCameraMove = true;
                selectedMarker.showInfoWindow();
                // Re-centers on the marker at the current zoom.
                moveTo(marker.getPosition(), zoomLevel);
                Activity activity = (Activity) getContext();
                if (activity instanceof AQIActivity) {
                    ((AQIActivity) activity).selectCheckPoint(selectedMarker.getTitle());
                }

                // Subclasses can turn this statistic off by overriding shouldReportMarkerClick.
                if (shouldReportMarkerClick()) {
                    EventManager.getInstance().onEvent(EVENT_TAG.AQI_MAP_CLICK);
                }
                return true;
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (selectedMarker != null) {
                    selectedMarker.hideInfoWindow();
                    selectedMarker = null;
                }
            }
        });
        aMap.setInfoWindowAdapter(new AMap.ImageInfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // A fresh view is inflated for each info window and filled from the marker's title
                // and snippet.
                View infoWindow = LayoutInflater.from(getContext()).inflate(R.layout.popwindow_aqi_map_marker, null);
                // add definition for showing infowindow
                fillInfoWindow(marker, infoWindow);
                return infoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public long getInfoWindowUpdateTime() {
                // Zero for the update time, as the window content does not change.
                return 0;
            }
        });
    }

    /**
     * Removes every marker from the map and empties the three collections; iconCache is kept, so
     * icons built earlier are reused after a zoom change.
     */
    private void clearMarkers() {
        markerKeys.clear();
        for (LatLng x : markerMap.keySet()) {
            Marker marker = markerMap.get(x);
            if (marker != null) {
                marker.remove();
            }
        }
        markerMap.clear();
        resultBeans.clear();
    }

    private int getValueByType(AqiPointMapEntity.ResultBean resultBean, AqiValueType valueType) {
        // AQI reads the top-level value; other types read the detail object, or give 0 when it is
        // null, and addMarkers shows 0 as "-".
        int value;
        if (valueType == AqiValueType.AQI) {
            value = resultBean.value;
        } else {
            if (resultBean.detail == null) {
                value = 0;
            } else {
                switch (valueType) {
                    case PM25:
                        value = resultBean.detail.pm25;
                        break;
                    case PM10:
                        value = resultBean.detail.pm10;
                        break;
                    case SO2:
                        value = resultBean.detail.so2;
                        break;
                    case NO2:
                        value = resultBean.detail.no2;
                        break;
                    case CO:
                        value = resultBean.detail.co;
                        break;
                    case O3:
                        value = resultBean.detail.o3;
                        break;
                    case AQI:
                    default:
                        value = resultBean.value;
                        break;
                }
            }
        }
        return value;
    }

    public void moveTo(LatLng latLng, double toZoom) {
        animateToPosition(latLng, toZoom, false);
    }

    private void animateToPosition(LatLng latLng, double toZoom, boolean changeZoomLevel) {
        // Calls before initMap has obtained the map are ignored.
        if (aMap == null) {
            return;
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, (float) toZoom);
        aMap.animateCamera(cameraUpdate, animDuration, null);
    }

    /**
     * The AMap view has no start step of its own (it starts in onCreate and onResume).
     */
    public void onStart() {
    }

    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * The mask is hidden 100 ms after resume, in addition to being hidden by onMapLoaded.
     */
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapMask.setVisibility(View.GONE);
                }
            }, 100);
        }

    }

    public String getTag() {
        return tag;
    }

    @Override
    protected MapAqiPresenter instancePresenter() {
        return new MapAqiPresenter(this);
    }

    /**
     * Needs mapView from onCreatedView; startTime is captured before loading so the load time can
     * be logged and shown in develop mode.
     */
    public void initMap() {
        final long startTime = System.currentTimeMillis();
        if (mapView == null) {
            return;
        }
        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                mapMask.setVisibility(View.GONE);
                final long endTime = System.currentTimeMillis();
                MJLogger.debug("AQIMapViewControl", getTag() + " onMapCreate take time " + (endTime - startTime));
                if (SettingDevelopConsoleFragment.isDevelopMode()) {
                    developInfoView.setText("onMapCreate time " + (endTime - startTime) + "ms");
                }
                // Zoom is bounded to 1.7–16 and reset to 9 before the first fetch; that fetch does
                // nothing unless centerLatLng was already set, for example by loadCityMap.
                aMap.setMinZoomLevel(1.7f);
                aMap.setMaxZoomLevel(16);
                zoomLevel = 9;
                configUiSettings(aMap.getUiSettings());
                addListener();
                fetchPoints();
                if (mapLoadListener != null) {
                    mapLoadListener.onMapLoad();
                }
            }
        });
    }

    /**
     * Each field with empty text is hidden rather than left blank.
     */
    void fillInfoWindow(Marker marker, View window) {
        TextView tvInfoName = (TextView) window.findViewById(R.id.tv_aqi_map_address);
        TextView tvInfoCity = (TextView) window.findViewById(R.id.tv_aqi_map_city);
        final String title = marker.getTitle();
        final String snippet = marker.getSnippet();
        if (!TextUtils.isEmpty(title)) {
            tvInfoName.setText(title);
        } else {
            tvInfoName.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(snippet)) {
            tvInfoCity.setText(snippet);
        } else {
            tvInfoCity.setVisibility(View.GONE);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Protected so subclasses can change the gesture setup; here rotation and tilt are off and the
     * zoom buttons are hidden.
     */
    protected void configUiSettings(UiSettings uiSettings) {
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
    }

    public void setOnMapLoadListener(OnMapLoadListener listener) {
        this.mapLoadListener = listener;
    }


    /**
     * show check point on map
     * 给地图上的点打marker,不查询服务器
     */
    @Override
    public void showAqiPoints(List<AqiPointMapEntity.ResultBean> resultBeans, double zoom) {
        // A null list is ignored; disablePopUp is false, so each bean that creates a new marker is
        // also recorded in resultBeans.
        if (resultBeans == null) {
            return;
        }
        addMarkers(resultBeans, valueType, zoom, false);
        EventManager.getInstance().onEvent(EVENT_TAG.AQI_MAP_SHOW);
    }

    @Override
    public void hideView() {
        if (getView() != null) {
            getView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * show current location point on map
     *
     * @param latLng latlng of current location
     */

    @Override
    public void showCityLocation(LatLng latLng) {
        // Ignored before the map exists; the location marker is created once and only moved
        // afterwards.
        if (aMap == null) {
            return;
        }
        locationLatLng = latLng;
        if (myLocationMarker != null) {
            myLocationMarker.setPosition(latLng);
        } else {
            myLocationMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.short_time_map_myposition))));
        }
    }

    public void setMyLocationButtonVisible(boolean visible) {
        myLocationButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    public void setIsLocationCity(boolean isLocationCity) {
        this.isLocationCity = isLocationCity;
        // The location button is shown only for the located city.
        setMyLocationButtonVisible(isLocationCity);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.aqi_map_layout;
    }

    @Override
    protected ViewGroup.LayoutParams onGenerateLayoutParams(View view) {
        // The map block always spans the full width at a fixed height of 290 dp.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceTool.dpToPx(290.0F));
    }

    @Override
    protected void onCreatedView(View view) {
        mapView = (MapView) view.findViewById(R.id.map_view);
        mapMask = view.findViewById(R.id.map_view_mask);
        // The mask stays visible until onMapLoaded or onResume hides it.
        mapMask.setVisibility(View.VISIBLE);
        myLocationButton = (ImageView) view.findViewById(R.id.iv_my_location);
        fullScreenButton = (ImageView) view.findViewById(R.id.iv_aqi_map_full_screen);
        developInfoView = (TextView) view.findViewById(R.id.tv_develop_info);
        if (SettingDevelopConsoleFragment.isDevelopMode() && SettingDevelopConsoleFragment.isShowMapZoom()) {
            developInfoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Markers are removed before mapView.onDestroy, while the map they belong to still exists.
        clearMarkers();

        //map destroy
        try {
            if (mapView != null) {
                mapView.onDestroy();
            }
        } catch (Exception e) {
            MJLogger.error("AQIMapViewControl", e);
        }

        //clear cache for marker
        iconCache.clear();
        locationLatLng = null;
    }

    public void onCreate(Bundle bundle) {
        if (mapView != null) {
            mapView.onCreate(bundle);
        }
    }

    public void onLowMemory() {
        if (mapView != null) {
            //map on low memory
            mapView.onLowMemory();
        }
    }

    /**
     * show current location.
     */
    public void moveToMyLocation(float zoomIfIllegal) {
        // The presenter performs the locating; zoomIfIllegal is passed to it unchanged.
        getPresenter().moveToLocation(zoomIfIllegal);
        MJLogger.debug("AQIMapViewControl-" + getTag(), "movePosition: locatedMyLocation");
    }


    public void fetchPoints() {
        // cityId is -1 when no area data is bound.
        int cityId = getData() != null ? getData().cityId : -1;

        // No request is made until a center is known, either from a camera settle, loadCityMap or
        // movePosition.
        if (centerLatLng == null) {
            return;
        }
        // Exact double comparison: any zoom change clears all markers; a pan at the same zoom
        // keeps them and adds new ones.
        if (zoomLevel != lastZoom) {
            //If scaled, then clear all markers
            clearMarkers();
        }

        lastZoom = zoomLevel;

        // Example: zoomLevel 9 is sent as scaled zoom 11; addMarkers later accepts only answers
        // carrying that same zoom.
        getPresenter().loadAqiPoints(cityId, centerLatLng.latitude, centerLatLng.longitude, getScaledZoom(zoomLevel));
    }

    @Override
    public void dismissAfterDelay(long timestampRemote) {
        // A refresh event is posted only when the remote timestamp is strictly newer than the one
        // given to setTimestamp; equal or older values only log.
        if (timestampRemote > timestamp) {
            Bus.getInstance().post(new UpdateAqiDataEvent());
            MJLogger.info("AQIMapViewControl", "update_timestamp update data");
        } else {
            MJLogger.info("AQIMapViewControl", "update_timestamp no need");
        }
    }

    @Override
    public void loadCityMap(LatLng latLng, boolean shouldNotReplaceMyLocation) {
        // cityLatLng holds the given point even when it is rejected below, until the geocode
        // callback replaces it.
        this.cityLatLng = latLng;
        // A point is rejected when either coordinate is zero or negative; the city name is then
        // geocoded by the presenter, and only cityLatLng is updated from the result.
        if (!(latLng.latitude > 0 && latLng.longitude > 0)) {
            //param latLng is a deformity point.
            //it may a user located city,get point by location info.
            if (getData() != null) {
                //parse location of tmp city.
                getPresenter().geocodeCityName(getData(), zoomLevel, new MapAqiPresenter.OnParseLocationByLocal() {
                    @Override
                    public void onLocationParsed(LatLng latLng) {
                        cityLatLng = latLng;
                    }
                });
            }
        } else {
            //add city tmp location.
            if (getData() != null && getData().isLocation) {
                // For the located city, the presenter's current position is replaced unless the
                // caller asks to keep it.
                if (!shouldNotReplaceMyLocation) {
                    getPresenter().setCurrentLatLng(cityLatLng);
                }
            }
            // centerLatLng is set before animating, so a fetch made before the camera settles
            // already uses the city point.
            centerLatLng = latLng;
            animateToPosition(latLng, 9, true);
        }
    }

    protected boolean shouldReportMarkerClick() {
        return true;
    }

    /**
     * Scales by 11/9 with a floor of 3: 9 gives 11, 16 gives about 19.56, and 1.7 gives about
     * 2.08, raised to 3.
     */
    protected double getScaledZoom(double toZoom) {
        double zoom = toZoom / 9.0 * 11.0;
        return zoom < 3 ? 3 : zoom;
    }

    void addMarkers(List<AqiPointMapEntity.ResultBean> resultBeans, AqiValueType valueType, double zoom, boolean disablePopUp) {
        if (resultBeans == null) {
            return;
        }

        // Answers for a zoom other than the current one are dropped. Example: a request sent at
        // zoom 9 carries 11; if the user has zoomed to 10, getScaledZoom gives about 12.22, so
        // that answer is discarded.
        if (zoom != getScaledZoom(zoomLevel)) {
            return;
        }

        BitmapDescriptor des = null;

        for (AqiPointMapEntity.ResultBean bean : resultBeans) {
            int value = getValueByType(bean, valueType);
            // Cache hit: des is reused and no view is inflated.
            if (null != iconCache && null != (des = iconCache.get(value))) {
                //load from cache
            } else {
                des = null;
            }

            if (null == des) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.marker_check_point, null, false);
                TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
                String valueStr = String.valueOf(value);
                // Zero, which getValueByType also gives when detail is missing, is shown as "-".
                if (value == 0) {
                    valueStr = "-";
                }
                tvValue.setText(valueStr);
                view.setBackgroundResource(AqiValueProvider.getBkLevelIcon(bean.colour_level));
                view.setLayoutParams(new FrameLayout.LayoutParams(DeviceTool.dpToPx(24), DeviceTool.dpToPx(22.5f)));
                // The inflated view is rendered to a bitmap through
                // ShareImageManager.viewToBitmap, then wrapped as a marker icon.
                des = BitmapDescriptorFactory.fromBitmap(ShareImageManager.viewToBitmap(view));
                if (null != iconCache) {
                    // Once more than 500 icons are cached, removeAt(0) drops the entry with the
                    // smallest value, since SparseArray keeps its keys sorted.
                    if (iconCache.size() > 500) {
                        iconCache.removeAt(0);
                    }
                    iconCache.put(value, des);
                }
            }

            LatLng latLng = new LatLng(bean.lat, bean.lng);
            // Beans at an exact position already on the map update that marker's icon, title and
            // snippet instead of adding a duplicate.
            Marker existMarker = markerMap.get(latLng);
            if (null != existMarker) {
                existMarker.setIcon(des);
                existMarker.setSnippet(bean.city_name);
                existMarker.setTitle(bean.name);
            } else {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);

                if (!TextUtils.isEmpty(bean.name)) {
                    markerOptions.title(bean.name);
                }
                if (!TextUtils.isEmpty(bean.city_name)) {
                    markerOptions.snippet(bean.city_name);
                }
                markerOptions.icon(des);

                Marker marker = aMap.addMarker(markerOptions);
                // Opens the info window requested earlier by showMarkerInfo for a point that had
                // no marker yet.
                if (pendingLatLng != null && pendingLatLng.equals(latLng)) {
                    marker.showInfoWindow();
                }
                // First in, first out: at 500 markers, the oldest position is removed from
                // markerKeys, markerMap and the map before the new one is added.
                if (!markerKeys.isEmpty() && markerKeys.size() >= 500) {
                    LatLng lastLatLng = markerKeys.remove(0);
                    if (null != lastLatLng) {
                        Marker lastMarker = markerMap.remove(lastLatLng);
                        if (null != lastMarker) {
                            lastMarker.remove();
                        }
                    }
                }
                markerKeys.add(latLng);
                markerMap.put(latLng, marker);

                if (!disablePopUp) {
                    // resultBeans keeps at most 500 entries; when full, the oldest bean is dropped
                    // and the marker at its position is removed from the map.
                    if (!this.resultBeans.isEmpty() && this.resultBeans.size() >= 500) {
                        AqiPointMapEntity.ResultBean resultBean = this.resultBeans.remove(0);
                        if (null != resultBean) {
                            LatLng latLng1 = new LatLng(resultBean.lat, resultBean.lng);
                            Marker marker1 = markerMap.get(latLng1);
                            if (null != marker1) {
                                marker1.remove();
                            }
                        }
                    }
                    this.resultBeans.add(bean);
                }
            }

        }
    }

    /**
     * Returns the live list, not a copy.
     */
    List<AqiPointMapEntity.ResultBean> getResultBeans() {
        return resultBeans;
    }

    /**
     * Only markers currently on screen are searched; a match opens its window and sets
     * skipCameraMove, otherwise the point is kept as pending for addMarkers. The camera moves in
     * both cases.
     */
    public void showMarkerInfo(LatLng latLng, double zoomLevel) {
        List<Marker> markers = aMap != null ? aMap.getMapScreenMarkers() : new ArrayList<Marker>();

        for (Marker marker : markers) {
            if (marker.getPosition().equals(latLng)) {
                skipCameraMove = true;
                marker.showInfoWindow();
                break;
            }
        }
        if (!skipCameraMove) {
            this.pendingLatLng = latLng;
        }
        moveTo(latLng, zoomLevel);
    }


    /**
     * move to city location
     *
     * @param latLng      new location latlng
     * @param zoomLevel   new zoom level
     */
    public void movePosition(LatLng latLng, double zoomLevel, boolean animateMove) {
        // zoomLevel and centerLatLng are set before the animation, so a fetch made before the
        // camera settles already uses them; onCameraChangeFinish overwrites both once it settles.
        this.zoomLevel = zoomLevel;
        centerLatLng = latLng;
        animateToPosition(latLng, zoomLevel, animateMove);
    }

    @Override
    public void animateToPosition(LatLng latLng, double zoomLevel) {
        movePosition(latLng, zoomLevel, true);
        MJLogger.debug("AQIMapViewControl", "movePosition: location");
    }

    public void showMapMask() {
        if (mapView != null) {
            mapMask.setVisibility(View.VISIBLE);
        }
    }

    public void onStop() {
    }


    /**
     * Notified once the map has loaded, after listeners are attached and the first fetch is
     * requested.
     */
    public interface OnMapLoadListener {
        void onMapLoad();
    }
}
