/*
 * Hosts a map that marks allergy levels per city, the device's last known position with an
 * accuracy circle, and a city picker. The host must create the view, bind it, call initMap and
 * forward the map lifecycle calls (pause, resume, low memory, save state, destroy). Once the map
 * has loaded, it hides the mask, disables gestures, registers listeners and applies the stored
 * location. applyLocation then asks MapViewPresenter for areas by city id. Later camera moves
 * query areas by the map center, and the picker's OK queries by the chosen city. Results come back
 * through onAreaLoaded, which replaces the city markers, or onFail.
 */
package com.dradenix.mjallergy.viewcontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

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
import com.dradenix.areamanagement.db.LocalCityDBHelper;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.http.allergy.bean.AllergyAreaQueryBean;
import com.dradenix.http.allergy.bean.AllergyMainBean;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjallergy.AllergyHelper;
import com.dradenix.mjallergy.MJAllergyMainActivity;
import com.dradenix.mjallergy.presenter.MapViewPresenter;
import com.dradenix.pickerview.lib.WheelView;
import com.dradenix.pickerview.listener.OnItemSelectedListener;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tipview.MJTipView;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.viewcontrol.MJViewControl;
import com.dradenix.webview.pickcity.CityWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pad.aqi.cnemc.com.mjallergymodule.R;

public class AllergyMapView extends MJViewControl<AllergyMainBean>
    implements View.OnClickListener, AMap.OnCameraChangeListener, MapViewPresenter.MapCallback {
  /**
   * Zoom used when centering on the stored location or on the bound city's marker.
   */
  private static float defaultZoom = 7.0f;
  /**
   * Translucent blue with alpha 20 of 255, used for both fill and stroke of the accuracy circle.
   */
  private final int fillColor = Color.argb(20, 66, 148, 234);
  private MapView mapView;
  private AMap aMap;
  /**
   * Zoom from the last finished camera change, reused when centering on a tapped marker so the
   * zoom level does not jump.
   */
  private double zoom;
  private LatLng lastTarget = null;
  private Marker clickMarker;
  private TextView dateText;
  private Polygon accuracyCircle;
  private Marker myLocationMarker;
  private Marker selectedMarker = null;
  private boolean cityPickerBusy = false;
  /**
   * Starts true, so the first camera move, made by applyLocation, does not start a location query.
   * It is also set true when the picker opens, and cleared after each finished camera change and
   * on any map tap.
   */
  private boolean cameraChangeIgnored = true;
  private LocalCityDBHelper.CityInfo selectedCity;
  private LocalCityDBHelper cityDbHelper;
  private View maskView;
  private MapViewPresenter presenter;
  private long cityId = 0;
  private MJLocation location;
  /**
   * City markers from the latest area result, keyed by position so the next result can remove
   * them.
   */
  private HashMap<LatLng, Marker> markersByPosition = new HashMap<>(100);

  public AllergyMapView(Context context) {
    super(context);
    Color.argb(100, 66, 148, 234);
  }

  private void registerMapListeners() {
    if (aMap == null) {
      return;
    }
    aMap.addOnCameraChangeListener(this);
    // Tapping a city marker selects it, centers on it at the current zoom and opens its info
    // window. Tapping the own-location marker is swallowed.
    aMap.setOnMarkerClickListener(
        marker -> {
          if (marker == myLocationMarker) {
            //true代表屏蔽myLocationMarker的默认事件，false代表展示默认事件；
            return true;
          } else {
            selectedMarker = marker;
            moveCamera(marker.getPosition(), zoom);
            selectedMarker.showInfoWindow();
            return true;
          }
        });
    // Any tap on the map closes the open info window and re-enables camera-driven area queries.
    aMap.addOnMapClickListener(
        latLng -> {
          cameraChangeIgnored = false;
          if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
            selectedMarker = null;
          }
        });
    // The inflated layout is returned from getInfoWindow, so it is the whole window.
    // getInfoContents is left null.
    aMap.setInfoWindowAdapter(
        new AMap.InfoWindowAdapter() {
          @Override
          public View getInfoWindow(Marker marker) {
            View view =
                LayoutInflater.from(getContext())
                    .inflate(R.layout.popwindow_allergy_map_marker, null);
            fillInfoWindow(marker, view);
            return view;
          }

          @Override
          public View getInfoContents(Marker marker) {
            return null;
          }
        });
  }

  /**
   * Creates the location marker on first call and only moves it afterwards. The old accuracy
   * polygon is removed before redrawing so just one circle stays on the map; the radius comes from
   * the stored location's accuracy.
   */
  private void updateLocationMarker(LatLng location) {
    if (aMap == null) {
      return;
    }
    if (myLocationMarker == null) {
      myLocationMarker =
          aMap.addMarker(
              new MarkerOptions()
                  .position(location)
                  .icon(
                      BitmapDescriptorFactory.fromBitmap(
                          BitmapFactory.decodeResource(
                              getResources(), R.drawable.short_time_map_myposition))));
      if (this.location != null) {
        drawAccuracyCircle(location, this.location.getAccuracy());
      }
    } else {
      myLocationMarker.setPosition(location);
      if (accuracyCircle != null) {
        accuracyCircle.remove();
      }
      if (this.location != null) {
        drawAccuracyCircle(location, this.location.getAccuracy());
      }
    }
  }

  /**
   * Callers check aMap first; this method itself assumes the map exists.
   */
  private void addClickMarker(LatLng location) {
    clickMarker =
        aMap.addMarker(
            new MarkerOptions()
                .position(location)
                .icon(
                    BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(
                            getResources(), R.drawable.short_time_map_click_marker)))
                .displayLevel(0));
  }

  private void checkNetwork() {
    if (!DeviceTool.isConnected()) {
      ToastTool.showToast(R.string.network_unaviable);
    }
  }

  /**
   * Returns false while camera changes are ignored; otherwise true unless the target equals the
   * last queried one. With no previous target, only the ignore flag decides.
   */
  private boolean isTargetChanged(LatLng target) {
    boolean changed = true;
    changed = changed && !cameraChangeIgnored;
    if (lastTarget != null) {
      changed = changed && !lastTarget.equals(target);
    }

    return changed;
  }

  private void moveCamera(LatLng target, double zoom) {
    if (aMap == null) {
      return;
    }
    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(target, (float) zoom);
    aMap.moveCamera(cu);
  }

  /**
   * Approximates the accuracy circle by a 45-vertex polygon. Each vertex is a great-circle
   * destination point at the given distance from the center, one per bearing.
   */
  private void drawAccuracyCircle(LatLng center, double radius) {
    if (aMap == null) {
      return;
    }
    /** 精度范围圆共分成45份 */
    final int numberOfSides = 45;
    // Angular distance in radians. For example, 637.1 m gives 0.0001.
    double distRadius = (radius / 6371000f); // Earth radius in meters

    double centerLat = center.latitude * Math.PI / 180; // Current lat point converted to radians
    double centerLng = center.longitude * Math.PI / 180; // Current long point converted to radians

    ArrayList<LatLng> accuracyCircleVertexes = new ArrayList<>();
    for (int iPoint = 0; iPoint < numberOfSides; iPoint++) {
      double circleLat;
      double circleLng;
      // 360 / 45 is integer division giving 8, so the bearings run 0, 8, ..., 352 degrees and
      // close the circle exactly.
      double degrees = iPoint * (360 / numberOfSides);
      double radialCoordinate = degrees * Math.PI / 180;
      // Spherical destination-point formula: the latitude comes from asin, then the longitude
      // offset from atan2 using that latitude. Both are converted back to degrees when stored.
      circleLat = Math.asin(Math.sin(centerLat) * Math.cos(distRadius)
          + Math.cos(centerLat) * Math.sin(distRadius) * Math.cos(radialCoordinate));
      circleLng = centerLng + Math.atan2(Math.sin(radialCoordinate) * Math.sin(distRadius) * Math
          .cos(centerLat), Math.cos(distRadius) - Math.sin(centerLat) * Math.sin(circleLat));
      accuracyCircleVertexes.add(new LatLng(circleLat * 180 / Math.PI, circleLng * 180 / Math.PI));
    }
    //构造多边形对象；
    accuracyCircle =
        aMap.addPolygon(
            new PolygonOptions()
                .addAll(accuracyCircleVertexes)
                .fillColor(fillColor)
                .strokeColor(fillColor));
    accuracyCircle.setFillColor(fillColor);
  }

  public void onMapPause() {
    mapView.onPause();
  }

  public void onMapResume() {
    mapView.onResume();
  }

  public void onDestroyMap() {
    mapView.onDestroy();
  }

  /**
   * Destroys the MapView along with this control, so the host does not have to call onDestroyMap
   * separately.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    onDestroyMap();
  }

  /**
   * Markers from onAreaLoaded carry the city name as title. A marker without a title gets its name
   * view hidden instead of an empty label.
   */
  private void fillInfoWindow(Marker marker, View view) {
    TextView cityName = (TextView) view.findViewById(R.id.tv_allergy_map_city);
    String title = marker.getTitle();
    if (!TextUtils.isEmpty(title)) {
      cityName.setText(title);
    } else {
      cityName.setVisibility(View.GONE);
    }
  }

  /**
   * Only rotation, tilt and the zoom buttons are turned off here.
   */
  private void disableGestures(UiSettings settings) {
    settings.setRotateGesturesEnabled(false);
    settings.setTiltGesturesEnabled(false);
    settings.setZoomControlsEnabled(false);
  }

  public void onMapLowMemory() {
    mapView.onLowMemory();
  }

  /**
   * Builds a province/city wheel dialog on a fresh database helper; the helper is closed when the
   * dialog is dismissed. Setting cameraChangeIgnored first means the next finished camera change,
   * such as centering on the picked city's marker, does not start a query by map center.
   */
  private void showCityPicker() {
    cameraChangeIgnored = true;
    cityDbHelper = new LocalCityDBHelper(getContext());
    MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(getContext());
    View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_map_pick_city, null);
    TextView cancel = (TextView) view.findViewById(R.id.choose_city_cancel);
    TextView ok = (TextView) view.findViewById(R.id.choose_city_ok);
    final WheelView provinceWheel = (WheelView) view.findViewById(R.id.pick_province);
    final WheelView cityWheel = (WheelView) view.findViewById(R.id.pick_city);
    provinceWheel.setCenterTextSize(16);
    cityWheel.setCenterTextSize(16);
    provinceWheel.setOuterTextSize(14);
    cityWheel.setOuterTextSize(14);
    // A root node with parentId -1, an empty name and id 0 is passed to getProvinces.
    LocalCityDBHelper.CityInfo province = new LocalCityDBHelper.CityInfo();
    province.parentId = -1;
    province.cityName = "";
    province.internalId = 0;
    final ArrayList<LocalCityDBHelper.CityInfo> provinces = cityDbHelper.getProvinces(province);
    provinceWheel.setAdapter(new CityWheelAdapter(provinces));
    final ArrayList<LocalCityDBHelper.CityInfo> cities =
        cityDbHelper.getChildNodes(provinces.get(0));
    // A one-element array lets the listener lambdas swap in a new city adapter while the variable
    // itself stays effectively final.
    final CityWheelAdapter[] cityAdapters = new CityWheelAdapter[1];
    cityAdapters[0] = new CityWheelAdapter(cities);
    cityWheel.setAdapter(cityAdapters[0]);

    if (!cities.isEmpty()) {
      selectedCity = cities.get(0);
    }

    // Changing province resets the city wheel to its first item, loads that province's cities and
    // preselects the first one, or null when there are none.
    provinceWheel.setOnItemSelectedListener(
        index -> {
          if (cityPickerBusy) {
            return;
          }
          cityWheel.setCurrentItem(0);
          ArrayList<LocalCityDBHelper.CityInfo> children =
              cityDbHelper.getChildNodes(provinces.get(index));
          cityAdapters[0] = new CityWheelAdapter(children);
          cityWheel.setAdapter(cityAdapters[0]);
          selectedCity = children.isEmpty() ? null : children.get(0);
        });

    // The picked city is replaced by the first entry from getSelectableCities whenever that
    // returns a non-empty list.
    cityWheel.setOnItemSelectedListener(
        index -> {
          if (cityPickerBusy) {
            return;
          }
          selectedCity = cityAdapters[0].getItem(index);
          ArrayList<LocalCityDBHelper.CityInfo> selectable =
              cityDbHelper.getSelectableCities(selectedCity);
          if (selectable != null && selectable.size() > 0) {
            selectedCity = selectable.get(0);
          }
        });
    builder.setCustomView(view);
    final MJDialog dialog = builder.build();
    cancel.setOnClickListener(v -> dialog.dismiss());
    // cityId changes only when a city with a non-zero internalId is selected. Otherwise OK reloads
    // the previous city, and only when a network is available.
    ok.setOnClickListener(
        v -> {
          dialog.dismiss();
          if (selectedCity != null && selectedCity.internalId != 0) {
            cityId = selectedCity.internalId;
          }
          if (DeviceTool.isConnected()) {
            presenter.loadAreaById(cityId);
          } else {
            ToastTool.showToast(R.string.no_network);
          }
        });
    dialog.setOnDismissListener(
        dialog1 -> {
          if (cityDbHelper != null) {
            cityDbHelper.close();
          }
        });

    dialog.show();
  }

  /**
   * Ignores the bound bean. It sets the city id, the stored location and a new presenter, and
   * these must be in place before the map-loaded callback calls applyLocation. Calendar.MONTH
   * counts from 0, hence the +1: for example, MONTH 2 and day 5 show 3月5日.
   */
  @SuppressLint("DefaultLocale")
  @Override
  protected void onBindViewData(AllergyMainBean allergyMainBean) {
    cityId = MJAllergyMainActivity.mCityId;
    location = HistoryLocationHelper.getHistoryLocation(getContext(), MJLocationSource.AMAP_LOCATION);
    presenter = new MapViewPresenter(this);
    Calendar c = Calendar.getInstance();
    int month = c.get(Calendar.MONTH) + 1;
    int day = c.get(Calendar.DAY_OF_MONTH);
    dateText.setText(String.format("%d月%d日", month, day));
  }

  /**
   * Without a stored location, the camera and markers stay as they are. The area request by cityId
   * is sent in either case.
   */
  private void applyLocation() {
    if (location != null) {
      LatLng loc =
          new LatLng(location.getLatitude(), location.getLongitude());
      moveCamera(loc, defaultZoom);
      updateLocationMarker(loc);
      showClickMarker(loc);
    }
    presenter.loadAreaById(cityId);
  }

  /**
   * The click marker is removed and re-added rather than moved. This happens only when latitude or
   * longitude actually differ.
   */
  private void updateClickMarker(LatLng location) {
    MarkerOptions options = clickMarker.getOptions();
    LatLng oldLocation = options.getPosition();
    if (oldLocation.longitude != location.longitude
        || oldLocation.latitude != location.latitude) {
      clickMarker.remove();
      addClickMarker(location);
    }
  }

  public void saveMapState(Bundle outState) {
    mapView.onSaveInstanceState(outState);
  }

  /**
   * Shows a toast when there is no network, but places or moves the marker anyway.
   */
  void showClickMarker(LatLng point) {
    /**
     * 更新点击标志
     */
    if (aMap == null) {
      return;
    }
    checkNetwork();
    if (clickMarker == null) {
      addClickMarker(point);
    } else {
      updateClickMarker(point);
    }
  }

  @Override
  public void onCameraChange(CameraPosition cameraPosition) {

  }

  /**
   * lastTarget advances only when a query is sent, so the next move is compared with the last
   * queried center. The ignore flag is cleared after every finished change, queried or not.
   */
  @Override
  public void onCameraChangeFinish(CameraPosition cameraPosition) {
    if (aMap == null) {
      return;
    }
    if (null == cameraPosition) {
      return;
    }
    zoom = cameraPosition.zoom;
    LatLng center = cameraPosition.target;
    if (isTargetChanged(center)) {
      /**
       * 地图移动时，显示对应地图数据
       */
      presenter.loadAreaByLocation(center.longitude, center.latitude, (int) toMapZoom(zoom));
      lastTarget = center;
    }
    cameraChangeIgnored = false;
  }

  /**
   * Maps the camera zoom to the value sent to the presenter. For example, 7.0 gives 7 / 25.5 * 16
   * + 3 = 7.39, which the int cast in the caller truncates to 7.
   */
  private double toMapZoom(double humanZoom) {
    return humanZoom / 25.5 * 16 + 3;
  }

  /**
   * Registered only on the choose-city text, so every click here opens the picker.
   */
  @Override
  public void onClick(View v) {
    EventManager.getInstance().onEvent(EVENT_TAG.ALLERGY_CITY_SELECT_CLICK);
    showCityPicker();
  }

  @Override
  protected int getResLayoutId() {
    return R.layout.view_allergy_map;
  }

  /**
   * The mask stays visible until the map-loaded callback hides it.
   */
  @Override
  protected void onCreatedView(View rootView) {
    mapView = (MapView) rootView.findViewById(R.id.allergy_map);
    TextView chooseCity = (TextView) rootView.findViewById(R.id.tv_choose_city);
    dateText = (TextView) rootView.findViewById(R.id.tv_current_date);
    maskView = rootView.findViewById(R.id.map_view_mask);
    maskView.setVisibility(View.VISIBLE);
    chooseCity.setOnClickListener(this);
  }

  @Override
  public void onFail() {
    ToastTool.showToast(R.string.choose_city_failed);
  }

  public void onMapStart() {
  }

  public void onStopMap() {

  }

  /**
   * Requires onCreatedView to have run (mapView is set there). The map-loaded callback also
   * expects onBindViewData to have run, because applyLocation uses the presenter and cityId.
   */
  public void initMap(Bundle savedInstanceState) {
    mapView.onCreate(savedInstanceState);
    aMap = mapView.getMap();
    aMap.addOnMapLoadedListener(
        new AMap.OnMapLoadedListener() {
          @Override
          public void onMapLoaded() {
            maskView.setVisibility(View.GONE);
            disableGestures(aMap.getUiSettings());
            registerMapListeners();
            applyLocation();
          }
        });
  }

  /**
   * Removes the previous city markers except the selected one, which stays on the map; the
   * tracking map is then cleared either way. Each city gets a marker whose icon depends on its
   * incident value and whose title is the city name. When count is 0, the marker whose city_id
   * equals cityId is selected, centered at the default zoom and has its info window opened. A null
   * or empty city list only shows a failure tip.
   */
  @Override
  public void onAreaLoaded(AllergyAreaQueryBean result, int count) {
    final List<AllergyAreaQueryBean.AllergyAreas> cities = result.citys;
    if (cities != null && cities.size() > 0) {
      if (!markersByPosition.isEmpty()) {
        Iterator<LatLng> it = markersByPosition.keySet().iterator();
        while (it.hasNext()) {
          LatLng key = it.next();
          Marker marker = markersByPosition.get(key);
          if (selectedMarker != null && selectedMarker.equals(marker)) {
            continue;
          }
          if (marker != null) {
            marker.remove();
          }
        }
        markersByPosition.clear();
      }
      if (aMap != null) {
        for (AllergyAreaQueryBean.AllergyAreas city : cities) {
          Bitmap icon = BitmapFactory.decodeResource(getResources(), AllergyHelper
              .getAllergyMapIconRes(city.incident));
          LatLng loc = new LatLng(city.lat, city.lon);
          Marker marker =
              aMap.addMarker(
                  new MarkerOptions()
                      .position(loc)
                      .title(city.city_name)
                      .icon(
                          BitmapDescriptorFactory.fromBitmap(
                              icon)));
          markersByPosition.put(loc, marker);
          if (count == 0 && cityId == city.city_id) {
            selectedMarker = marker;
            moveCamera(new LatLng(city.lat, city.lon), defaultZoom);
            marker.showInfoWindow();
          }
        }
      }
    } else {
      MJTipView.Builder builder = new MJTipView.Builder(AppDelegate.getAppContext());
      builder.setMessage("暂无数据");
      builder.setMode(MJTipView.TipMode.FAIL);
      builder.show();
    }
  }
}
