/*
 * Shows an AMap map inside a RadarMapViewContainerView and links it to a map presenter and to a
 * set of MapEventSubscriber listeners. onCreateView builds the container, and onViewCreated wires
 * up the MapView. Once the map has loaded, it sets zoom limits and gestures, then either switches
 * to snow mode or requests tiles and radar. The radar request waits in pendingRequest until
 * applyLocation supplies a position. The presenter calls back into showRadarData, showTileData,
 * showEvent and the geocoding callbacks, which move the camera, keep a my-location marker with an
 * accuracy polygon, and place an animated click marker. Map clicks, moveTo and the location button
 * go through updateClickMarker and reverse geocoding, and the results are passed on to every
 * subscriber.
 */
package com.dradenix.mjweather.shorttimedetail.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJFragment;
import com.dradenix.http.rdimg.SFCRadarResp;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.geo.MJLatLonPoint;
import com.dradenix.location.geo.MJReGeoCodeAddress;
import com.dradenix.location.geo.MJReGeoCodeResult;
import com.dradenix.location.geo.MJReGeoCodeRoad;
import com.dradenix.location.util.LocationUtil;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.helper.UIHelper;
import com.dradenix.mjweather.shorttime.moji.TileData;
import com.dradenix.mjweather.shorttimedetail.map.MapViewContracts;
import com.dradenix.mjweather.shorttimedetail.map.MapViewViewPresenter;
import com.dradenix.mjweather.shorttimedetail.model.EventModel;
import com.dradenix.mjweather.shorttimedetail.model.MapMode;
import com.dradenix.mjweather.shorttimedetail.model.ShortTimePreferences;
import com.dradenix.mjweather.shorttimedetail.weather.MapEventSubscriber;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RadarMapFragment extends MJFragment implements MapViewContracts.IMapView, AMap.OnMapClickListener, View.OnClickListener {

    /**
     * ARGB colours on the same blue, with alpha 100 and alpha 20 out of 255; drawAccuracyCircle
     * uses accuracyFill for both the fill and the stroke.
     */
    private static final int accuracyColor = Color.argb(100, 0x42, 0x94, 0xea);
    private static final int accuracyFill = Color.argb(20, 0x42, 0x94, 0xea);

    /**
     * A HashSet, so adding the same subscriber twice still notifies it only once; the order in
     * which subscribers are notified is not defined.
     */
    private Set<MapEventSubscriber> mapEventSubscribers = new HashSet<>();
    RadarMapViewContainerView containerView;
    private AMap aMap;
    private MapViewContracts.IMapViewPresenter presenter;
    private View maskView;
    private TextView fpsTextView;
    // 地图 MapView
    private com.amap.api.maps.MapView mapView;

    /**
     * Updated whenever showRadarData, locateMe or onRadarError builds a camera position.
     */
    private CameraPosition cameraPosition;
    /**
     * The last position passed to updateClickMarker; restoreMarkers uses it to put the click
     * marker back.
     */
    private LatLng clickLatLng;
    /**
     * Set only by applyLocation and null until then; showRadarData, locateMe, moveZoom and
     * onRadarError use it as the camera target.
     */
    private LatLng myLatLng;
    private Marker myLocationMarker;
    private Marker clickMarker;
    private Polygon accuracyCircle;

    /**
     * Read on every frame by the single shared animator's listener; animateClickMarker reassigns
     * both before each restart, so one animator serves every click.
     */
    private LatLng animFrom;
    private LatLng animTarget;
    private ValueAnimator animator;
    /**
     * Set in onCreate and cleared on the first onResume, so the cached location and event load run
     * once per fragment instance.
     */
    private boolean firstResume;
    /**
     * Set when the map finishes loading before any location is known; applyLocation then sends the
     * radar request and clears this flag.
     */
    private boolean pendingRequest = false;
    /**
     * Stays 0f until a global radar response or onRadarError sets it to 3f; it is the zoom used
     * when showRadarData picks no other camera update.
     */
    private float zoomLevel;

    private ImageView locationButtonIcon;
    /**
     * Read only inside onMapLoaded, so it affects startup only when it is set before the map
     * finishes loading.
     */
    private boolean snowModeRequested;

    /**
     * Creates the my-location marker on the first call or after it was removed, and otherwise
     * shows and moves the existing one; each time it redraws the accuracy polygon from the
     * presenter's current location accuracy.
     */
    private void showMyLocation(LatLng latLng) {
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        if (myLocationMarker == null || myLocationMarker.isRemoved()) {
            myLocationMarker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(latLng.latitude, latLng.longitude))
                    .anchor(0.5f, 0.5f)
                    .zIndex(2f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.feed_my_position_circle)));
            containerView.setMyLocMarker(myLocationMarker);
            if (presenter.getLocation() != null) {
                drawAccuracyCircle(latLng, presenter.getLocation().getAccuracy());
            }
        } else {
            if (!myLocationMarker.isVisible()) {
                myLocationMarker.setVisible(true);
            }
            myLocationMarker.setPosition(new LatLng(latLng.latitude, latLng.longitude));
            // drawAccuracyCircle always adds a new polygon, so the old one must be removed first
            // or the circles pile up.
            if (null != accuracyCircle) {
                accuracyCircle.remove();
            }
            if (null != presenter.getLocation()) {
                drawAccuracyCircle(latLng, presenter.getLocation().getAccuracy());
            }
        }
    }

    /**
     * The marker drops into place: the start point is the target shifted 50dp up on screen and
     * converted back to lat/lng, then the animation runs from there down to the target.
     */
    private void animateClickMarker(LatLng latLng) {
        if (latLng != null && aMap != null && clickMarker != null) {
            Projection proj = aMap.getProjection();
            Point point = proj.toScreenLocation(latLng);
            // 调整到UI的top间距
            point.offset(0, -getResources().getDimensionPixelOffset(R.dimen._50dp));
            animFrom = proj.fromScreenLocation(point);
            animTarget = latLng;
            // Built lazily once: it runs 0 to 1 over 300 ms with ease-in-out, and the listener
            // moves the marker by linear interpolation.
            if (animator == null) {
                animator = ObjectAnimator.ofFloat(0, 1);
                animator.setDuration(300);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(valueAnimator -> {
                    if (valueAnimator != null) {
                        float rate = (float) valueAnimator.getAnimatedValue();
                        // Linear interpolation; for example, rate 0.25 from longitude 116.0 to
                        // 116.4 gives 0.25*116.4 + 0.75*116.0 = 116.1.
                        double interpolatorLng = rate * animTarget.longitude + (1 - rate) * animFrom.longitude;
                        double interpolatorLat = rate * animTarget.latitude + (1 - rate) * animFrom.latitude;
                        moveClickMarker(interpolatorLat, interpolatorLng);
                    }
                });
            }
            // Cancelling first makes a new click restart the animation from its new animFrom,
            // instead of carrying on with the old run.
            if (animator.isStarted() || animator.isRunning()) {
                animator.cancel();
            }
            animator.start();
        }
    }

    /**
     * Keeps a stored counter that grows by one on each destroy; it goes back to 0 only when the
     * stored value is exactly 5 and aMap exists at that moment.
     */
    private void updateClearCounter() {
        BasePreferences preferences = new ShortTimePreferences(getContext());
        int count = preferences.getInt(ShortTimePreferences.KeyConstant.CLEAR, 0);
        if (count == 5 && aMap != null) {
            preferences.setInt(ShortTimePreferences.KeyConstant.CLEAR, 0);
        } else {
            preferences.setInt(ShortTimePreferences.KeyConstant.CLEAR, count + 1);
        }
    }

    /**
     * 判断坐标点是否在定位点上
     *
     * @param latLng 坐标对象
     * @return true:在定位点上
     */
    private boolean isAtMyLocation(LatLng latLng) {
        MJLocation location = presenter.getLocation();
        if (null == location) {
            return false;
        }
        // This local variable hides the field of the same name; the field is not changed here.
        LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Latitude and longitude are compared separately, using LocationUtil's own tolerance for a
        // "same coordinate".
        if (LocationUtil.isSameCoordinate(latLng.latitude, myLatLng.latitude)
                && LocationUtil.isSameCoordinate(latLng.longitude, myLatLng.longitude)) {
            return true;
        }

        return false;
    }

    /**
     * Stores the position in myLatLng and builds the labels: a street shorter than 2 characters
     * becomes empty, and a city plus district shorter than 2 characters is replaced by the MJ city
     * name.
     */
    private void applyLocation(MJLocation location) {
        this.myLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        String street = location.getStreet();
        if (TextUtils.isEmpty(street) || street.length() < 2) {
            street = "";
        }
        String city = location.getCity() + location.getDistrict();
        if (TextUtils.isEmpty(city) || city.length() < 2) {
            city = location.getMJCityName();
        }

        // Subscribers are told that this position is the device location (true) and are given the
        // current area, unlike the geocoding path, which passes false and null.
        for (MapEventSubscriber mapEventSubscriber : mapEventSubscribers) {
            mapEventSubscriber.onMapClickedMarkerPositionChange(myLatLng, street, city, true, MJAreaManager.getCurrentArea());
        }

        // Sends the radar request that was waiting since onMapLoaded, now that coordinates exist;
        // clearing the flag makes it fire only once.
        if (pendingRequest) {
            presenter.requestRadar(myLatLng.latitude, myLatLng.longitude);
            pendingRequest = false;
        }
    }

    /**
     * Draws a circle on a sphere as a polygon: floor(90/2) = 45 points, with an angular radius of
     * accuracy / 6371000 (the Earth's mean radius in metres), placed 8° of bearing apart by the
     * destination-point formula. For example, 100 m gives about 1.57e-5 rad, roughly 0.0009°.
     */
    private void drawAccuracyCircle(LatLng latLng, double accuracy) {
        double numPoints = Math.floor(90f / 2);
        double radiusAngle = accuracy / 6371000.0D;

        double lat1 = latLng.latitude * Math.PI / 180.0;
        double lng1 = latLng.longitude * Math.PI / 180.0;
        List<LatLng> boundsLatLng = new ArrayList<LatLng>();
        for (int i = 0; i < numPoints; i++) {
            double bearing = 2 * Math.PI * i / numPoints;
            double lat2 = Math.asin(Math.sin(lat1) * Math.cos(radiusAngle)
                    + Math.cos(lat1) * Math.sin(radiusAngle) * Math.cos(bearing));
            double lng2 = lng1 + Math.atan2(Math.sin(bearing) * Math.sin(radiusAngle) * Math.cos(lat1),
                    Math.cos(radiusAngle) - Math.sin(lat1) * Math.sin(lat2));
            boundsLatLng.add(new LatLng(lat2 * 180.0 / Math.PI, lng2 * 180.0 / Math.PI));
        }
        // Replaces the field reference; showMyLocation's update path removes the previous polygon
        // before calling this method.
        accuracyCircle = aMap.addPolygon(new PolygonOptions().addAll(boundsLatLng).fillColor(accuracyFill).strokeColor(accuracyFill));
    }

    //******************************************************* 对外接口

    public Marker addMarker(MarkerOptions options) {
        // Returns null while no map exists, for example before onViewCreated has found a MapView
        // or when it found none.
        if (aMap != null) {
            return aMap.addMarker(options);
        }
        return null;
    }

    public Polygon addPolygon(PolygonOptions options) {
        if (aMap != null) {
            return aMap.addPolygon(options);
        }
        return null;
    }

    public Polyline addPolyline(PolylineOptions options) {
        if (aMap != null) {
            return aMap.addPolyline(options);
        }
        return null;
    }


    public void addMapEventSubscriber(MapEventSubscriber subscriber) {
        mapEventSubscribers.add(subscriber);
    }

    @Override
    public void setPresenter(MapViewContracts.IMapViewPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEvent(EventModel eventModel) {
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }

        // Three separate checks: the rain banner, then subscribers (only when the event list is
        // non-empty), then a container reset if there is a thunderstorm entry.
        if (eventModel != null && eventModel.mRain != null) {
            containerView.showOperationBanner(eventModel.mRain);
        }

        if (eventModel != null && eventModel.mEvents != null && eventModel.mEvents.size() > 0) {
            for (MapEventSubscriber mapEventSubscriber : mapEventSubscribers) {
                mapEventSubscriber.onServiceDataLoad(eventModel);
            }
        }

        if (eventModel != null && eventModel.mHasThunderStormEntry) {
            containerView.onReset();
        }
    }

    @Override
    public void showTileData(TileData tileData) {
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        if (tileData != null) {
            containerView.setTileData(tileData);
        }
    }

    @Override
    public void showRadarData(SFCRadarResp radarData) {
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        CameraUpdate update = null;
        // Chooses the camera: global == 1 means zoom 3 around the device; otherwise the bounds
        // cover the device and the first real entry's corners, with 80dp padding.
        if (radarData != null && radarData.real != null && radarData.real.size() > 0) {
            if (radarData.global == 1) {
                zoomLevel = 3f;
            } else {
                SFCRadarResp.RealEntity realEntity = radarData.real.get(0);
                // Needs myLatLng to be set; in this class radar requests are sent only after
                // applyLocation has set it.
                LatLngBounds bounds = new LatLngBounds.Builder()
                        .include(myLatLng)
                        .include(new LatLng(realEntity.leftTopLat, realEntity.leftTopLon))
                        .include(new LatLng(realEntity.rightButtomLat, realEntity.rightButtomLon))
                        .build();
                update = CameraUpdateFactory.newLatLngBounds(bounds, DeviceTool.dp2px(80f));
            }
            if (radarData.colorIndicator != null) {
                containerView.setTitle(radarData.colorIndicator);
                // The colour indicator is saved so that onViewCreated can show the title before
                // the next response arrives.
                new ShortTimePreferences(getContext()).setString(ShortTimePreferences.KeyConstant.RADAR, radarData.colorIndicator);
            }
        }

        Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
        // When the current area's short-term data reports rain == 1, this replaces any bounds
        // choice with zoom 9.4 centred on the device.
        if (weather != null && weather.mDetail != null && weather.mDetail.mShortData != null && weather.mDetail.mShortData.rain == 1) {
            update = CameraUpdateFactory.newCameraPosition(cameraPosition = new CameraPosition.Builder().target(myLatLng).zoom(9.4f).build());
        }

        // The fallback, used when no update was chosen above (a global flag, or no real entries),
        // centres on the device at zoomLevel.
        update = update != null ? update : CameraUpdateFactory.newCameraPosition(cameraPosition = new CameraPosition.Builder().target(myLatLng).zoom(zoomLevel).build());
        aMap.moveCamera(update);

        // The markers are refreshed after the camera moves, and the click marker is reset to the
        // device position.
        showMyLocation(myLatLng);
        updateClickMarker(myLatLng);
        containerView.resumeIfPlaying();
    }

    public void locateMe() {
        // applyLocation runs only in map or snow mode; in other modes the camera uses the last
        // applied myLatLng and keeps the current zoom, with a 200 ms animation.
        MJLocation location = presenter.getLocation();
        if (location != null && aMap != null) {
            if (containerView.isMapOrSnowMode()) {
                applyLocation(location);
            }
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition = new CameraPosition.Builder().target(myLatLng).zoom(aMap.getCameraPosition().zoom).build());
            updateClickMarker(myLatLng);
            aMap.animateCamera(update, 200, null);
        }
        // Logged and shown even when there is no location or map.
        EventManager.getInstance().onEvent(EVENT_TAG.SHOWER_MAP_LOCATE_CLICK);
        containerView.showCurrentInfoWindow();
    }

    public void getMapScreenShot(final AMap.OnMapScreenShotListener listener) {
        // Wraps the listener so a null listener is ignored; with no map, the listener gets both
        // callbacks with a null bitmap and code 0.
        if (null != aMap) {
            aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                @Override
                public void onMapScreenShot(Bitmap bitmap) {
                    if (null != listener) {
                        listener.onMapScreenShot(bitmap);
                    }
                }

                @Override
                public void onMapScreenShot(Bitmap bitmap, int eCode) {
                    if (null != listener) {
                        listener.onMapScreenShot(bitmap, eCode);
                    }
                }
            });
        } else if (null != listener) {
            listener.onMapScreenShot(null);
            listener.onMapScreenShot(null, 0);
        }
    }

    public void hideClickMarker() {
        setClickMarkerVisible(false);
    }

    public void moveTo(LatLng point, double zoom) {
        // Moves the click marker and jumps the camera there without animation. If the point is the
        // device location, the location is re-applied (subscribers get true); otherwise reverse
        // geocoding answers later through onGeoSuccess or onGeoFail.
        if (point != null && aMap != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(point).zoom((float) zoom).build();
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
            updateClickMarker(point);
            if (presenter != null) {
                if (!isAtMyLocation(point)) {
                    presenter.reGeocode(point);
                } else {
                    applyLocation(presenter.getLocation());
                }
            }
            aMap.moveCamera(update);
        }
    }

    public void notifyMapModeChange(MapMode mode) {
        for (MapEventSubscriber mapEventSubscriber : mapEventSubscribers) {
            mapEventSubscriber.onMapModeChange(mode);
        }
    }

    public void onSlideOffset(float slideOff) {
        // Any non-zero slide offset pauses playback; only an offset of exactly 0 resumes it.
        if (0f != slideOff) {
            containerView.pausePlayback();
        } else {
            containerView.resumeIfPlaying();
        }
    }

    public void requestSnowMode() {
        snowModeRequested = true;
    }

    public void restoreMarkers() {
        // Each marker is recreated or shown again if it is missing, removed or hidden, using the
        // last device and click positions.
        if (null == myLocationMarker || myLocationMarker.isRemoved() || !myLocationMarker.isVisible()) {
            showMyLocation(myLatLng);
        }
        if (null == clickMarker || clickMarker.isRemoved() || !clickMarker.isVisible()) {
            updateClickMarker(clickLatLng);
        }
    }

    public void requestTiles() {
        presenter.requestTile();
    }

    public void notifyRadar() {
        if (containerView != null) {
            containerView.notifyRadarFragment();
        }
    }

    public void showClickMarker() {
        setClickMarkerVisible(true);
    }

    private void setClickMarkerVisible(boolean show) {
        if (aMap == null || clickMarker == null) {
            return;
        }
        clickMarker.setVisible(show);
    }

    /**
     * 以指定缩放级别移动到当前定位点
     */
    public void moveZoom(float zoom, boolean shouldMoveCamera) {
        // The camera always moves when a location exists; shouldMoveCamera only decides whether
        // applyLocation runs, which notifies subscribers and sends any pending radar request.
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        if (null != presenter) {
            MJLocation location = presenter.getLocation();
            if (location != null && aMap != null && myLatLng != null) {
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(myLatLng)
                        .zoom(zoom)
                        .build());
                updateClickMarker(myLatLng);
                if (shouldMoveCamera) {
                    applyLocation(location);
                }
                aMap.moveCamera(update);
            }
        }
    }

    public void updateClickMarker(LatLng latLng) {
        // Besides the attach checks, this also gives up while the fragment is being removed or the
        // activity is finishing.
        if (aMap == null
                || getActivity() == null
                || !isAdded() || isDetached() || isRemoving() || getActivity().isFinishing()) {
            return;
        }
        // The plain icon marks the device position; any other position gets the selector icon.
        if (presenter.getLocation() != null) {
            if (isAtMyLocation(latLng)) {
                locationButtonIcon.setImageResource(R.drawable.short_time_map_my_location);
            } else {
                locationButtonIcon.setImageResource(R.drawable.short_time_map_my_location_selector);
            }
        }
        // Recorded before the marker is touched, so restoreMarkers can rebuild the marker at this
        // point.
        this.clickLatLng = latLng;
        UIHelper.onMapOperation();
        if (clickMarker == null || clickMarker.isRemoved()) {
            // Anchor (0.5, 1) puts the bottom centre of the icon on the coordinate; later calls
            // animate the marker instead of placing it directly.
            clickMarker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(latLng.latitude, latLng.longitude))
                    .anchor(0.5f, 1f)
                    .zIndex(2f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.short_time_map_click_marker)));
            containerView.setUserClickMarker(clickMarker);
        } else {
            if (!clickMarker.isVisible()) {
                clickMarker.setVisible(true);
            }
            animateClickMarker(latLng);
        }
    }

    @Override
    public void onRadarError() {
        if (null == aMap || getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        // Stored in zoomLevel as well, so a later showRadarData fallback also uses zoom 3; the
        // camera animates there over one second.
        zoomLevel = 3f;
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition = new CameraPosition.Builder().target(myLatLng).zoom(zoomLevel).build());
        aMap.animateCamera(update, 1000, null);
    }

    private void moveClickMarker(double latitude, double longitude) {
        // Interpolated frames outside LocationUtil's valid range are skipped, as are frames after
        // the map or marker is gone.
        if (LocationUtil.isValidCoordinate(latitude, longitude) && aMap != null && clickMarker != null) {
            clickMarker.setPosition(new LatLng(latitude, longitude));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstResume = true;
        // Created here; setPresenter can replace it afterwards.
        presenter = new MapViewViewPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updateClearCounter();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume applies any cached location and loads events for the location area;
        // later resumes only resume playback. MapView.onResume is forwarded every time.
        if (firstResume) {
            firstResume = false;
            MJLocation location = presenter.getLocation();
            if (location != null) {
                applyLocation(location);
            }
            presenter.loadEvent(MJAreaManager.getLocationArea());
        } else {
            containerView.resumeIfPlaying();
        }

        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (containerView != null) {
            // Playback pauses first, then the MapView lifecycle call is forwarded.
            containerView.pausePlayback();
        }

        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mapView) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
            // The map's lifetime follows the view's, not the fragment's.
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // Building the container can throw while the map initialises; the error is logged, a toast
        // is shown and the activity is finished.
        try {
            view = new RadarMapViewContainerView(getContext());
        } catch (Throwable e) {
            MJLogger.e("RadarMapFragment", e);
            // 地图初始化失败，给提示
            Toast.makeText(getActivity(), R.string.mapbox_map_load_error, Toast.LENGTH_LONG).show();
            // 退出当前页面
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        if (view == null) {
            // A plain View fails the instanceof check in onViewCreated, which skips all map setup.
            view = new View(getContext());
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view instanceof RadarMapViewContainerView) {
            containerView = (RadarMapViewContainerView) view;
            containerView.setFragment(this);

            maskView = containerView.findViewById(R.id.map_view_mask);
            // The mask covers the map until onMapLoaded hides it.
            maskView.setVisibility(View.VISIBLE);

            mapView = containerView.findViewById(R.id.map_view_container);
            if (null != mapView) {
                // The MapView must receive the saved state in onCreate before getMap is called
                // further down.
                mapView.onCreate(savedInstanceState);
            }

            if (MJLogger.isDebugMode()) {
                fpsTextView = containerView.findViewById(R.id.android_fps_viewer);
            }

            locationButtonIcon = view.findViewById(R.id.iv_my_location);
            locationButtonIcon.setOnClickListener(this);

            // Shows the cached radar colour title straight away.
            String colorIndicator = new ShortTimePreferences(getContext()).getString(ShortTimePreferences.KeyConstant.RADAR, "");
            if (!TextUtils.isEmpty(colorIndicator)) {
                containerView.setTitle(colorIndicator);
            }

            // Without a MapView, aMap stays null and no map listeners are registered.
            if (mapView == null) {
                return;
            }
            aMap = mapView.getMap();

            containerView.setRender(aMap);

            // Configuration waits for map load: the zoom range is limited to 1.7–16, rotation,
            // tilt and zoom buttons are turned off, and the click listener is added only now, so
            // taps before load are ignored.
            aMap.addOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    maskView.setVisibility(View.GONE);
                    aMap.setMinZoomLevel(1.7f);
                    aMap.setMaxZoomLevel(16f);
                    containerView.initMap(mapView, aMap, fpsTextView);

                    UiSettings uiSettings = aMap.getUiSettings();
                    uiSettings.setRotateGesturesEnabled(false);
                    uiSettings.setTiltGesturesEnabled(false);
                    uiSettings.setZoomControlsEnabled(false);

                    aMap.addOnCameraChangeListener(containerView);
                    aMap.addOnMapClickListener(RadarMapFragment.this);

                    // Snow mode replaces the tile and radar requests; otherwise the radar request
                    // waits for a location when none is known yet.
                    if (snowModeRequested) {
                        containerView.switchToSnowMode();
                    } else {
                        requestTiles();
                        if (myLatLng != null) {
                            presenter.requestRadar(myLatLng.latitude, myLatLng.longitude);
                        } else {
                            pendingRequest = true;
                        }
                    }
                }
            });
        }
    }

    //******************************************************* MapViewContracts.IMapView
    
    @Override
    public void onGeoSuccess(MJReGeoCodeResult regeocodeAddress, int rCode) {
        // Uses the queried point, not the address, as the position; the city is city plus
        // district, falling back to the formatted address, and anything shorter than 2 characters
        // becomes empty.
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        MJLatLonPoint point = regeocodeAddress.getQuery().getPoint();
        LatLng latLng = new LatLng(point.getLat(), point.getLng());

        // 逆编码, 城市及区
        MJReGeoCodeAddress reCode = regeocodeAddress.getAddress();

        if (reCode == null) {
            return;
        }
        String street = "";

        StringBuilder searchTip = new StringBuilder();
        if (!TextUtils.isEmpty(reCode.getCity())) {
            searchTip.append(reCode.getCity());
        }
        if (!TextUtils.isEmpty(reCode.getDistrict())) {
            searchTip.append(reCode.getDistrict());
        }
        if (searchTip.length() == 0) {
            searchTip.append(reCode.getFormatAddress());
        }

        String city = searchTip.length() < 2 ? "" : searchTip.toString();
        List<MJReGeoCodeRoad> roadInfos = reCode.getRoads();
        // Only the first road is used as the street; a street shorter than 2 characters is blanked
        // just before subscribers are notified.
        if (!roadInfos.isEmpty()) {
            street = roadInfos.get(0).getName();
        }

        //如果没有监听者没有必要执行
        if (mapEventSubscribers.size() > 0) {
            if (street.length() < 2) {
                street = "";
            }
            for (MapEventSubscriber mapEventSubscriber : mapEventSubscribers) {
                // false marks this as a chosen point rather than the device location, so no area
                // is passed.
                mapEventSubscriber.onMapClickedMarkerPositionChange(latLng, street, city, false, null);
            }
        }
    }

    @Override
    public void onGeoFail() {
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        for (MapEventSubscriber mapEventSubscriber : mapEventSubscribers) {
            // Subscribers get a null position and empty labels, which tells them geocoding failed.
            mapEventSubscriber.onMapClickedMarkerPositionChange(null, "", "", false, null);
        }
    }

    //******************************************************* AMap.OnMapClickListener
    @Override
    public void onMapClick(@NonNull LatLng latLng) {
        // Taps near an existing marker, as judged by the container, are left alone, as are taps
        // outside map or snow mode.
        if (containerView.isNearMarker(latLng)) {
            return;
        }

        if (!containerView.isMapOrSnowMode()) {
            return;
        }

        updateClickMarker(latLng);
        presenter.reGeocode(latLng);
        containerView.reportMapClick();
    }

    //******************************************************* View.OnClickListener
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_my_location) {
            locateMe();
        }
    }

}
