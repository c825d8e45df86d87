/*
 * Shows one location on an AMap map with all interaction switched off, plus a button that opens
 * the place in an external map app. onCreateView inserts a CustomMapView beneath the inflated
 * layout. initMap then hooks a load callback that hides the mask. setPosition drops a marker and
 * centers the camera. If an activity can handle a geo: intent, setPosition stores that intent on
 * the navigation button for onClick to launch. The fragment's lifecycle calls are forwarded to the
 * map view.
 */
package com.dradenix.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

import java.util.Locale;

public class ScenesLocationMapFragment extends Fragment implements View.OnClickListener {

    /**
     * Null until initMap runs with a map view; setPosition and takeScreenShot both check it.
     */
    private AMap aMap;
    private CustomMapView mapView;
    private View maskView, navigationButton;
    /**
     * Counts delayed setPosition attempts made while the map was missing; reset after a successful
     * placement.
     */
    private int retryCount = 0;
    private boolean ready = false;
    /**
     * Only the value 2 changes behaviour: onClick then also records a statistics event.
     */
    private int detailType;

    private void createMapView(ViewGroup container, Bundle savedInstanceState) {
        mapView = new CustomMapView(container.getContext());
        ViewGroup.LayoutParams mapParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Index 0 puts the map under the layout's other children, so the mask and navigation
        // button draw on top of it.
        container.addView(mapView, 0, mapParams);
        mapView.onCreate(savedInstanceState);
    }

    public void takeScreenShot(final AMap.OnMapScreenShotListener screenShotListener) {
        if (aMap != null) {
            aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                @Override
                public void onMapScreenShot(Bitmap bitmap) {
                    if (screenShotListener != null) {
                        screenShotListener.onMapScreenShot(bitmap);
                    }
                }

                @Override
                public void onMapScreenShot(Bitmap bitmap, int i) {
                    if (screenShotListener != null) {
                        screenShotListener.onMapScreenShot(bitmap, i);
                    }
                }
            });
        }else{
            // Without a map the listener still hears back through both callbacks with a null
            // bitmap, the two-argument one first with status 0.
            if (screenShotListener != null) {
                screenShotListener.onMapScreenShot(null,0);
                screenShotListener.onMapScreenShot(null);
            }
        }
    }

    public void initMap() {
        if (mapView == null) {
            return;
        }
        aMap = mapView.getMap();
        aMap.addOnMapLoadedListener(new AMap.OnMapLoadedListener() {

            @Override
            public void onMapLoaded() {
                // Once the map has loaded, the mask is hidden, zoom is limited to 1.7 through 16
                // and gestures are turned off, so the map stays a static preview.
                maskView.setVisibility(View.GONE);
                aMap.setMinZoomLevel(1.7f);
                aMap.setMaxZoomLevel(16f);
                disableGestures(aMap.getUiSettings());
            }
        });

    }

    public boolean isReady() {
        return ready;
    }

    public void setDetailType(int detailType) {
        this.detailType = detailType;
    }

    protected void disableGestures(UiSettings uiSettings) {
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setAllGesturesEnabled(false);
    }

    public void setPosition(final double latitude, final double longitude, final String title) {
        // Does nothing once the fragment is detached, since getActivity is needed below for the
        // package manager.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (null == aMap) {
            // Polls every 500 ms, at most 10 times, while the map is missing. Because the counter
            // is post-incremented, calls made with counts 0 to 9 schedule a retry, and the
            // eleventh call logs with count 11. With no map view nothing can be posted, so the
            // call only logs.
            if (retryCount++ < 10 && mapView != null) {
                mapView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setPosition(latitude, longitude, title);
                    }
                }, 500);
            } else {
                MJLogger.warn("DetailMapFragment", "setPosition mMap null retry time:" + retryCount);
            }
            return;
        }
        retryCount = 0;
        MarkerOptions options = new MarkerOptions();
        LatLng latlng = new LatLng(latitude, longitude);
        options.position(latlng);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.spot_position));
        aMap.addMarker(options);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 10.0f));

        // Builds a geo: URI labelled with the title. A fixed locale keeps a dot as the decimal
        // sign, whatever the device locale is.
        String url = String.format(
            Locale.US,
            "geo:%f,%f?q=%f,%f(%s)",
            latitude,
            longitude,
            latitude,
            longitude,
            title);
        // Example: latitude 31.2, longitude 121.5 and title Park give
        // geo:31.200000,121.500000?q=31.200000,121.500000(Park), since %f prints six decimals.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // The button is shown only when some installed activity can open the URI, and the intent
        // is kept in its tag for onClick.
        if (it.resolveActivity(getActivity().getPackageManager()) != null) {
            navigationButton.setVisibility(View.VISIBLE);
            navigationButton.setTag(it);
        } else {
            navigationButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Intent) {
            if (detailType == 2) {
                EventManager.getInstance().onEvent(EVENT_TAG.LEAF_DETAILS_MAP_GPS_BUTTON_CLICK);
            }
            startActivity((Intent) tag);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment attaches the returned view itself.
        ViewGroup mapLayout = (ViewGroup) inflater.inflate(R.layout.sakura_map_layout, container, false);
        maskView = mapLayout.findViewById(R.id.map_view_mask);
        // The mask covers the map until the load callback set in initMap hides it.
        maskView.setVisibility(View.VISIBLE);
        createMapView(mapLayout, savedInstanceState);
        initMap();
        return mapLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each forwarding call checks for the map view, which exists only after onCreateView.
        if(mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mapView != null)
            mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mapView != null)
            mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mapView != null)
            mapView.onSaveInstanceState(outState);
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
        // setPosition shows or hides this button, so it relies on this method having run first.
        navigationButton = view.findViewById(R.id.sakura_map_navigation);
        navigationButton.setOnClickListener(this);
    }

}
