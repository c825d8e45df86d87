/*
 * Shows thunderstorm rain areas on an AMap map around the last known location. Once the map
 * reports it has loaded, the fragment turns off zoom controls and gestures and asks its presenter
 * to center the camera and fetch data. The presenter answers through moveToLocation and
 * onMapDataLoaded, which draw two markers, the description text, and one filled polygon plus a
 * white outline per rain block. MapView lifecycle calls are forwarded from the fragment's own
 * lifecycle. The map, view and marker fields are dropped in onDestroyView, so later callbacks
 * return without drawing.
 */
package com.dradenix.mjweather.thunderstorm;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.dradenix.base.MJFragment;
import com.dradenix.http.thunderstorm.TsMapResponse;
import com.dradenix.mjweather.R;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

public class TsMapFragment extends MJFragment implements TsMapCallBack {

    /**
     * Both markers are kept so each moveToLocation can remove and replace them instead of stacking
     * new ones on the map.
     */
    private Marker myPositionMarker;
    private Marker clickMarker;
    private TsMapPresenter presenter;
    private AMap aMap;
    private MapView mapView;
    private TextView weatherTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If inflation throws, the user gets a toast, the activity is finished if still attached,
        // and null is returned, so no view fields are set.
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_ts_map, container, false);
        } catch (Throwable t) {
            MJLogger.e("TsMapFragment", t);
            Toast.makeText(getActivity(), R.string.mapbox_map_load_error, Toast.LENGTH_LONG).show();
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        // With a null view, mapView stays null; every lifecycle forwarder below checks for that
        // before touching it.
        if (view == null) {
            return null;
        }
        mapView = view.findViewById(R.id.ts_map_view);
        aMap = mapView.getMap();
        // The listener reads presenter only when it fires, not when it is registered, so the
        // assignment further down is in place by then. Centering and the data request wait until
        // the map reports it has loaded.
        aMap.addOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                UiSettings uiSettings = aMap.getUiSettings();
                uiSettings.setZoomControlsEnabled(false);
                // With all gestures off, the view stays fixed at the camera position set by
                // moveToLocation.
                uiSettings.setAllGesturesEnabled(false);
                presenter.centerMapOnLocation();
                presenter.loadMapData();
            }
        });
        weatherTextView = view.findViewById(R.id.ts_tv_weather);
        presenter = new TsMapPresenter(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mapView != null) {
            // MapView needs its own onCreate with the saved state before it can render. This call
            // is paired with the onResume, onPause, onSaveInstanceState and onDestroy forwarders
            // below.
            mapView.onCreate(savedInstanceState);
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
            // After onDestroy, the fields are nulled so late presenter callbacks hit the null
            // guards instead of a destroyed map.
            mapView.onDestroy();
            mapView = null;
        }
        aMap = null;
        weatherTextView = null;
        // The markers belonged to the destroyed map, so they are cleared; drawMarkers will add
        // fresh ones if it is called again.
        clickMarker = null;
        myPositionMarker = null;
    }

    @Override
    public void moveToLocation(LatLng curLatLng) {
        // Guards against a call after onDestroyView, or when the view was never created.
        if (aMap == null) {
            return;
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory
                .newLatLngZoom(curLatLng, 9.5f);
        aMap.moveCamera(cameraUpdate);
        // Both markers go on the same point: the click marker and the my-position marker.
        drawMarkers(curLatLng);
    }

    /**
     * Requires aMap to be non-null, which holds because it is only called from moveToLocation
     * after its check. Each call removes any existing marker before adding a new one, so at most
     * one of each stays on the map.
     */
    private void drawMarkers(LatLng curLatLng) {
        if (clickMarker == null) {
            clickMarker = aMap.addMarker(new MarkerOptions().position(curLatLng).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.short_time_map_click_marker)));
        } else {
            clickMarker.remove();
            clickMarker = aMap.addMarker(new MarkerOptions().position(curLatLng).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.short_time_map_click_marker)));
        }
        if (myPositionMarker == null) {
            myPositionMarker = aMap.addMarker(new MarkerOptions().position(curLatLng).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.short_time_map_myposition)));
        } else {
            myPositionMarker.remove();
            myPositionMarker = aMap.addMarker(new MarkerOptions().position(curLatLng).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.short_time_map_myposition)));
        }
    }

    @Override
    public void onMapDataLoaded(TsMapResponse data) {

        // Drawing needs the map, the text view and a context for color lookups. If the view is
        // gone or the fragment is detached, the data is dropped.
        if (aMap != null && weatherTextView != null && getContext() != null) {
            weatherTextView.setText(data.shower_desc);
            drawRainAreas(data);
        }
    }

    /**
     * Sorts each rain block into one of three color groups by level and draws a filled polygon per
     * block. It then draws a white outline for every kept block, whatever its group. Nothing drawn
     * by an earlier call is removed here.
     */
    private void drawRainAreas(TsMapResponse data) {
        List<List<LatLng>> rainNowAreaList = new ArrayList<>();
        List<List<LatLng>> rainAfterAreaList = new ArrayList<>();
        List<List<LatLng>> noRainAreaList = new ArrayList<>();

        List<PolylineOptions> polylineOptionsList = new ArrayList<>();
        // 遍历响应中的数据所有降水块
        for (TsMapResponse.GridPointList gridPointList : data.grid_point_list) {
            // 降水块中经纬度坐标数据
            List<TsMapResponse.Coordinate> coords = gridPointList.coordinate_list;
            // Blocks with a null or empty coordinate list are skipped entirely, so they get
            // neither a polygon nor an outline.
            if (coords != null && !coords.isEmpty()) {
                List<LatLng> latLngList = new ArrayList<>();
                // 将坐标放入list中
                for (TsMapResponse.Coordinate coor : gridPointList.coordinate_list) {
                    latLngList.add(new LatLng(coor.lon, coor.lat));
                }
                // 起点再来一次
                TsMapResponse.Coordinate coord = gridPointList.coordinate_list.get(0);
                // The first point is appended again so the polyline closes its ring: points A, B,
                // C become A, B, C, A. The polygon receives the same list.
                latLngList.add(new LatLng(coord.lon, coord.lat));

                // 根据雷雨带等级，分别放到不同组
                switch (gridPointList.level) {
                    case 4:
                        rainNowAreaList.add(latLngList);
                        break;
                    case 2:
                    case 3:
                        rainAfterAreaList.add(latLngList);
                        break;
                    case 0:
                    default:
                        noRainAreaList.add(latLngList);
                }

                // 生成Polyline对象
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.setPoints(latLngList);
                polylineOptionsList.add(polylineOptions);
            }
        }

        if (!rainNowAreaList.isEmpty()) {
            // Each group's color is looked up once and used for both fill and stroke, so a
            // polygon's edge matches its fill; the separate white polylines give the visible
            // border.
            int rainNowColor = ContextCompat.getColor(getContext(), R.color.ts_rain_now);
            for (List<LatLng> coords : rainNowAreaList) {
                aMap.addPolygon(new PolygonOptions()
                        .addAll(coords)
                        .fillColor(rainNowColor)
                        .strokeColor(rainNowColor)
                        .visible(true));
            }
        }

        if (!rainAfterAreaList.isEmpty()) {
            int rainAfterColor = ContextCompat.getColor(getContext(), R.color.ts_rain_after);
            for (List<LatLng> coords : rainAfterAreaList) {
                aMap.addPolygon(new PolygonOptions()
                        .addAll(coords)
                        .fillColor(rainAfterColor)
                        .strokeColor(rainAfterColor)
                        .visible(true));
            }
        }

        if (!noRainAreaList.isEmpty()) {
            int current_no_rain_area_color = ContextCompat.getColor(getContext(), R.color.ts_rain_no_rain);
            for (List<LatLng> coords : noRainAreaList) {
                aMap.addPolygon(new PolygonOptions()
                        .addAll(coords)
                        .fillColor(current_no_rain_area_color)
                        .strokeColor(current_no_rain_area_color)
                        .visible(true));
            }
        }
        // Every kept block gets an outline of width 1.5 with round caps and joins. The outlines
        // are added only after all polygons have been added.
        if (!polylineOptionsList.isEmpty()) {
            // 新增polyline
            for (int i = 0; i < polylineOptionsList.size(); i++) {
                aMap.addPolyline(polylineOptionsList.get(i)
                        .lineCapType(PolylineOptions.LineCapType.LineCapRound)
                        .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                        .width(1.5F)
                        .color(Color.WHITE));
            }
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
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onMapDataUnavailable() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // Lets MapView store its own state in the fragment's bundle, which it reads back in
            // its onCreate.
            mapView.onSaveInstanceState(outState);
        }
    }
}
