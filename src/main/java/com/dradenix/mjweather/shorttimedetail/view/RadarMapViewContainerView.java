/*
 * Hosts the map controls and switches one shared map between three modes: radar playback, markers
 * for user weather feedback, and snow overlays. The mapStatus field acts as the state machine.
 * Button clicks go through switchMode, which either applies radar mode at once or sets a loading
 * status and asks a presenter for data. The presenter callbacks (showFeedData, onDataLoaded,
 * hideLoading) then finish or abandon the switch. When the camera stops moving, requestDataAt runs
 * for the current mode, and in radar mode loadTiles also downloads tiles on a thread pool. Results
 * return through the onChanged observer, filtered by requestId, and drive polygonWeatherHelper and
 * radarPlayer. The host must call setRender, then initMap, then setTileData, because each one
 * reads what the one before it set.
 */
package com.dradenix.mjweather.shorttimedetail.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileProjection;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.http.rdimg.ShortFeedResp;
import com.dradenix.http.snow.bean.SnowDetailResp;
import com.dradenix.mjsnowmodule.presenter.SnowMapPresenter;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.shorttime.cube.RadarRender;
import com.dradenix.mjweather.shorttime.moji.PolygonWeatherHelper;
import com.dradenix.mjweather.shorttime.moji.TileData;
import com.dradenix.mjweather.shorttime.moji.TileDownloader;
import com.dradenix.mjweather.shorttimedetail.map.RadarPlayer;
import com.dradenix.mjweather.shorttimedetail.model.FeedIconCreate;
import com.dradenix.mjweather.shorttimedetail.model.MapMode;
import com.dradenix.mjweather.thunderstorm.ThunderStormActivity;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectModel;
import com.dradenix.mjweather.weathercorrect.ui.WeatherNewCorrectActivity;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.handler.NoLeakHandler;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.EventJumpTool;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own listener for map camera, marker and info-window events, for both presenters'
 * callbacks and for tile download results, so every mode change ends up updating the fields below.
 */
public class RadarMapViewContainerView
        extends RelativeLayout
        implements View.OnClickListener,
                AMap.OnCameraChangeListener,
                AMap.OnMarkerClickListener,
                AMap.OnInfoWindowClickListener,
                FeedMapPresenter.FeedmapCallback,
                SnowMapPresenter.SnowCallback,
                FpsChangeListener,
                Observer<TileDownloader.DownloadResult> {
    /**
     * Pool of five threads that runs tile downloads. onDetachedFromWindow shuts it down and
     * onAttachedToWindow builds a new one, so a view that is attached again can still submit work.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Built in initPresenters with the PlayHandler, the seek bar and the play button. It owns
     * frame playback and the play and pause state.
     */
    private RadarPlayer radarPlayer;
    private View snowModeButton;
    private ImageView playControlButton;
    private View playControlLayout;
    private TileDownloader tileDownloader;
    /**
     * Future of the latest download that is not a prefetch. loadTiles cancels it when it starts a
     * newer download. Prefetch futures are never stored here, so they are never cancelled.
     */
    private Future tileFuture;
    /**
     * Created by setRender. switchMode(RADAR) attaches it to the map, and clearCustomRenderer
     * detaches it in feed and snow modes without dropping this reference.
     */
    private RadarRender radarRender;
    private RadarMapFragment radarFragment;

    private TopMapIndicator topIndicator;
    private ImageView rainRightButton;
    private View thunderRightButton;
    private MapSeekBar progressSeekBar;

    /**
     * Set by setTileData. Its tileUrl, frames and indices feed the downloads and playback. While
     * it is null, the playback steps in initMap and onChanged are skipped.
     */
    private TileData tileData;
    /**
     * Created in initMap around radarRender. It receives polygons from onChanged and frame ticks
     * from PlayHandler.
     */
    public PolygonWeatherHelper polygonWeatherHelper;
    private View radarModeButton;
    private View feedModeButton;
    private View radarLoadingView;
    private TextView zoomText;
    /**
     * Random UUID of the latest loadTiles call. onChanged drops any result whose tag differs, so
     * an older, slower download cannot overwrite a newer one.
     */
    private String requestId;

    private AMap aMap;
    private TextView fpsTextView;
    private Runnable fpsUpdater;
    private OperationEvent operationEvent;

    /**
     * The last ordinary marker the user tapped. showFeedData carries it into each rebuilt marker
     * map and skips data at its position, so a feed refresh never removes it.
     */
    private Marker clickedMarker;
    private Marker myFeedMarker;
    private Marker addFeedMarker;
    /**
     * Supplied by the fragment, like userClickMarker. clearMarkers and showFeedData skip both of
     * these when removing markers.
     */
    private Marker myLocMarker;
    /**
     * The hide methods remove a marker but keep its reference. Code therefore checks these flags,
     * not null, to tell whether the marker is on the map.
     */
    private boolean hasAddFeedMarker;
    private boolean hasMyFeedMarker;
    private List<Marker> snowCityMarkers = new ArrayList<Marker>();
    /**
     * Feed markers keyed by their exact position. showFeedData rebuilds it on each response and
     * reuses any marker whose position is unchanged.
     */
    private SimpleArrayMap<LatLng, Marker> markerMap = new SimpleArrayMap<LatLng, Marker>();
    private Marker userClickMarker;
    /**
     * Zoom from the last finished camera move, starting at 14. The next move is compared with it
     * for zoom analytics, and it is passed to requestDataAt.
     */
    private double zoomLevel = 14d;
    private FeedIconCreate feedIconCreate = new FeedIconCreate();
    /**
     * The user's play choice, written by togglePlay. resumeIfPlaying reads it so that resuming the
     * screen does not restart playback the user paused.
     */
    private boolean autoPlay = true;
    private FeedInfoAdapter feedInfoAdapter;
    private FeedMapPresenter feedPresenter;
    private SnowMapPresenter snowPresenter;
    /**
     * Current mode. FEED_LOADING and SNOW_LOADING mark a switch that is still waiting for
     * presenter data.
     */
    private MAP_STATUS mapStatus = MAP_STATUS.MAP;
    /**
     * Snow polygons and border lines now on the map, kept so that clearSnowOverlays can remove
     * them.
     */
    private SnowMapPresenter.SnowPolygon snowPolygon;
    private MJDialog loadingDialog;
    /**
     * Set by a marker tap just before the camera animates. The following onCameraChangeFinish then
     * skips its data request and clears the flag.
     */
    private boolean skipNextCameraLoad;
    /**
     * Stays true until onChanged first processes a tile result. While true, playback load progress
     * may be forced to full.
     */
    private boolean needsInitialLoad = true;
    /**
     * Last finished camera position. onFeedSuccess reads its target and zoom, so it stays null
     * until the camera has finished a move once.
     */
    private CameraPosition cameraPosition;
    private WeatherCorrectModel weatherCorrectModel = new WeatherCorrectModel(AppDelegate.getAppContext());
    /**
     * Set when a download result comes from the network rather than the cache. The next radar-mode
     * camera change then re-emits the cached tiles once and clears it.
     */
    boolean needsRefresh = false;

    /**
     * Refreshes happen only in radar mode; feed and snow modes ignore pending tile refreshes.
     */
    private boolean isRefreshAllowed() {
        return needsRefresh && mapStatus == MAP_STATUS.MAP;
    }

    private void startPlayer() {
        if (radarPlayer == null) return;
        radarPlayer.resume();
    }

    /**
     * Removes every feed marker except the fragment's location and click markers, empties
     * markerMap, and removes and nulls both feedback markers, leaving their flags false.
     */
    private void clearMarkers() {

        if (!markerMap.isEmpty()) {
            for (int i = 0; i < markerMap.size(); i++) {
                Marker marker = markerMap.valueAt(i);
                if (marker == myLocMarker || marker == userClickMarker) {
                    continue;
                }
                marker.remove();
            }
        }
        markerMap.clear();
        if (myFeedMarker != null) {
            myFeedMarker.remove();
            myFeedMarker = null;
        }
        hasMyFeedMarker = false;
        if (addFeedMarker != null) {
            addFeedMarker.remove();
            addFeedMarker = null;
        }
        hasAddFeedMarker = false;
    }

    /**
     * Only detaches the renderer. radarRender itself is kept so that switchMode(RADAR) can attach
     * it again.
     */
    private void clearCustomRenderer() {
        if (radarRender == null || aMap == null) return;
        aMap.setCustomRenderer(null);
    }

    /**
     * Removes snow polygons and lines only when a fragment is set, but always empties
     * snowCityMarkers. The iterator's remove empties the list while each marker is taken off the
     * map.
     */
    private void clearSnowOverlays() {
        if (radarFragment != null) {
            SnowMapPresenter.SnowPolygon polygon = this.snowPolygon;
            if (polygon != null) {
                for (Polygon fillPolygon : polygon.level1Polygons) {
                    fillPolygon.remove();
                }

                for (Polygon fillPolygon : polygon.level2Polygons) {
                    fillPolygon.remove();
                }

                for (Polygon fillPolygon : polygon.level3Polygons) {
                    fillPolygon.remove();
                }

                for (Polygon fillPolygon : polygon.level4Polygons) {
                    fillPolygon.remove();
                }
                for (Polyline polyline : polygon.polylines) {
                    polyline.remove();
                }
            }
        }

        Iterator<Marker> iterator = snowCityMarkers.iterator();
        while (iterator.hasNext()) {
            Marker marker = iterator.next();
            if (marker != null) {
                marker.remove();
            }
            iterator.remove();
        }
    }

    /**
     * correctType 0 and 1 map to their strings; any other value gives "", which leaves a trailing
     * space in the snippets built below.
     */
    private String getCorrectTypeText(int correctType) {
        switch (correctType) {
            case 0:
                return getContext().getString(R.string.adopt);
            case 1:
                return getContext().getString(R.string.unadopted);
            default:
                return "";
        }
    }

    /**
     * Logs "1" when pausing and "2" when resuming. autoPlay records the choice for
     * resumeIfPlaying.
     */
    private void togglePlay() {
        if (radarPlayer == null) return;
        if (radarPlayer.isPlaying()) {
            EventManager.getInstance()
                    .onEventWithValue(
                            EVENT_TAG.SHOWER_MAP_PLAY_CLICK,
                            "1");
            autoPlay = false;
            pausePlayer();
        } else {
            autoPlay = true;
            startPlayer();
            EventManager.getInstance()
                    .onEventWithValue(
                            EVENT_TAG.SHOWER_MAP_PLAY_CLICK,
                            "2");
        }
    }

    /**
     * Radar mode is applied at once. Feed and snow modes only set a loading status and request
     * data at zoom 9.4, and showFeedData or onDataLoaded completes the switch. A second snow
     * request while one is still loading is ignored.
     */
    private void switchMode(MapMode target) {
        if (mapStatus == MAP_STATUS.SNOW_LOADING && target == MapMode.SNOW) {
            return;
        }
        if (target == MapMode.RADAR) {
            // Attaches the renderer again, since feed and snow modes detach it.
            if (aMap != null && radarRender != null) {
                aMap.setCustomRenderer(radarRender);
            }
            mapStatus = MAP_STATUS.MAP;

            if (radarFragment != null) {
                radarFragment.notifyMapModeChange(MapMode.RADAR);
            }
            clearSnowOverlays();
            feedPresenter.reset();
            radarModeButton.setEnabled(false);
            feedModeButton.setEnabled(true);
            snowModeButton.setEnabled(true);
            // Moves the play controls back to their resting offset of 0; feed and snow modes shift
            // them down by the x70 dimension.
            playControlLayout.animate().translationY(0).start();
            topIndicator.setMapMode(MapMode.RADAR);
            if (radarFragment != null) {
                radarFragment.restoreMarkers();
            }
            startPlayer();

            if (radarFragment != null) {
                radarFragment.moveZoom(9.4f, true);
            }
            // Runs after the fragment restores its markers. It spares the location and click
            // markers, and notifyRadarFragment then asks for tiles because the status is already
            // MAP.
            clearMarkers();
            notifyRadarFragment();

        } else if (target == MapMode.FEED) {
            EventManager.getInstance().onEvent(EVENT_TAG.SHOWER_FEEDBACK_MODE);
            // With FEED_LOADING set, requestDataAt makes the foreground requestFeed call, and
            // showFeedData moves the camera only for this first response.
            mapStatus = MAP_STATUS.FEED_LOADING;
            requestDataAt(feedPresenter.getHistoryLocation(), 9.4f);
        } else if (MapMode.SNOW == target) {
            mapStatus = MAP_STATUS.SNOW_LOADING;
            requestDataAt(snowPresenter.getCenterLatLng(), 9.4f);
        }
    }

    public RadarMapViewContainerView(Context context) {
        this(context, null);
    }

    public RadarMapViewContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before initPresenters, because RadarPlayer receives the seek bar and play
     * button that inflation finds.
     */
    public RadarMapViewContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initPresenters();
    }

    private void initPresenters() {
        PlayHandler handler = new PlayHandler(this);
        radarPlayer = new RadarPlayer(handler, progressSeekBar, playControlButton);
        feedPresenter = new FeedMapPresenter(this);
        snowPresenter = new SnowMapPresenter(this);
    }

    /**
     * Inflates map_layout into this view, wires the click listeners, fixes the play control sizes
     * at 45dp, and subscribes to download results. The context must be a LifecycleOwner, or the
     * cast below throws ClassCastException.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.map_layout, this);
        ImageView locateButton = findViewById(R.id.iv_my_location);
        playControlButton = findViewById(R.id.iv_play_control);
        rainRightButton = findViewById(R.id.iv_rain_right);
        thunderRightButton = findViewById(R.id.iv_thunder_right);
        playControlButton.setOnClickListener(this);
        rainRightButton.setOnClickListener(this);
        thunderRightButton.setOnClickListener(this);
        playControlButton.setEnabled(false);

        progressSeekBar = findViewById(R.id.pb_radar_progress);

        radarModeButton = findViewById(R.id.iv_short_radar_btn);
        // Radar is the starting mode. The active mode's button stays disabled in every mode, so
        // this one starts disabled.
        radarModeButton.setEnabled(false);
        feedModeButton = findViewById(R.id.iv_short__feed_btn);

        radarModeButton.setOnClickListener(this);
        feedModeButton.setOnClickListener(this);

        radarLoadingView = findViewById(R.id.radar_loading);
        snowModeButton = findViewById(R.id.snow_mode);

        topIndicator = findViewById(R.id.ll_rain_bar);

        playControlLayout = findViewById(R.id.play_control);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) playControlLayout.getLayoutParams();
        params.height = DeviceTool.dpToPx(45);
        playControlLayout.setLayoutParams(params);

        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) playControlButton.getLayoutParams();
        layoutParams.height = DeviceTool.dpToPx(45);
        layoutParams.width = DeviceTool.dpToPx(45);
        playControlButton.setLayoutParams(layoutParams);
        tileDownloader = new TileDownloader(getContext());
        // Results are delivered while this LifecycleOwner is active, and each one goes to
        // onChanged.
        tileDownloader.getResult().observe((LifecycleOwner) getContext(), this);
        findViewById(R.id.snow_mode).setOnClickListener(this);

        zoomText = findViewById(R.id.map_zoom);
    }

    /**
     * 按当前缩放等级减二（限制在3到10之间）下载可见区域的瓦片；指定范围时按地图最小缩放等级下载该范围
     */
    private void loadTiles(
            final boolean prefetch, final CameraPosition cameraPosition, LatLngBounds bounds) {

        // Example: camera zoom 9.4 gives floor 9 minus 2, which is 7. Zoom 13.8 gives 11, clamped
        // to 10. Zoom 4 gives 2, raised to 3. When bounds are passed, this value is replaced by
        // the map's minimum zoom.
        int zoom = Math.max(Math.min((int) Math.floor(cameraPosition.zoom) - 2, 10), 3);
        if (bounds == null) {
            bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        } else {
            zoom = (int) aMap.getMinZoomLevel();
        }
        // Cancels the previous visible-area download with interruption. The new id below also
        // makes onChanged ignore any results the old download still sends.
        if (tileFuture != null) {
            tileFuture.cancel(true);
        }
        requestId = UUID.randomUUID().toString();

        // Converts the bounds into the range of 256-pixel tile indices that covers them at the
        // chosen zoom.
        final TileProjection projection = aMap.getProjection().fromBoundsToTile(bounds, zoom, 256);
        // The download runs on the pool thread, so the zoom and request id are copied into final
        // locals for the inner class.
        final int tileZoom = zoom;
        final String id = requestId;
        Future future =
                executor.submit(
                        new Runnable() {
                            @Override
                            public void run() {
                                tileDownloader.downloadTiles(
                                        projection.minX,
                                        projection.minY,
                                        projection.maxX,
                                        projection.maxY,
                                        tileZoom,
                                        tileData.tileUrl,
                                        id);
                            }
                        });
        // A prefetch keeps the current visible-area future, so it neither cancels that download
        // nor can be cancelled later. Its results reach onChanged only while its id is still the
        // current requestId.
        if (!prefetch) {
            tileFuture = future;
        }
    }

    /**
     * Loading statuses make the switching request: requestFeed, or snow data with the switch flag
     * true. Settled statuses refresh quietly. MAP does nothing here, because radar data comes from
     * loadTiles. Snow zoom is truncated, so 9.4 becomes 9.
     */
    private void requestDataAt(LatLng latLng, double zoomLevel) {
        if (latLng == null) {
            return;
        }
        if (mapStatus == MAP_STATUS.FEED_LOADING) {

            feedPresenter.requestFeed(latLng, zoomLevel);
        } else if (mapStatus == MAP_STATUS.FEED) {

            feedPresenter.requestFeedSilently(latLng, zoomLevel);
        } else if (mapStatus == MAP_STATUS.SNOW_LOADING) {

            snowPresenter.loadSnowData(latLng.latitude, latLng.longitude, (int) zoomLevel, true);
        } else if (mapStatus == MAP_STATUS.SNOW) {

            snowPresenter.loadSnowData(latLng.latitude, latLng.longitude, (int) zoomLevel, false);
        }
    }

    private void openFeedback() {
        WeatherNewCorrectActivity.open(getContext(), WeatherNewCorrectActivity.CALLER.SHORT);
        EventManager.getInstance().onEvent(EVENT_TAG.SHOWER_FEEDBACK_CLICK);
    }

    private void pausePlayer() {
        if (radarPlayer == null) return;
        radarPlayer.pause();
    }

    /** 初始化底图配置和内容 */
    public void initMap(MapView mapView, AMap aMap, TextView fpsTextView) {
        this.aMap = aMap;

        feedInfoAdapter = new FeedInfoAdapter();
        aMap.setInfoWindowAdapter(feedInfoAdapter);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setRenderFps(20);
        polygonWeatherHelper = new PolygonWeatherHelper(radarRender);
        if (fpsTextView != null) {
            fpsTextView.setVisibility(View.VISIBLE);
            this.fpsTextView = fpsTextView;
            if (fpsUpdater == null) {
                fpsUpdater =
                        new Runnable() {
                            @Override
                            public void run() {

                                // Stops rescheduling once the view is detached, and
                                // onDetachedFromWindow also removes the pending callback.
                                if (RadarMapViewContainerView.this.fpsTextView == null
                                        || !ViewCompat.isAttachedToWindow(
                                                RadarMapViewContainerView.this)) {
                                    return;
                                }
                                RadarMapViewContainerView.this.fpsTextView.setText(
                                        "fps:"
                                                + (int) fpsCount
                                                + ", avg:"
                                                + (int) (fpsSum / frameCount));
                                RadarMapViewContainerView.this.postDelayed(this, 200);
                            }
                        };
            }
            postDelayed(fpsUpdater, 200);
        }
        // If tile data already exists but no result has been processed and the player is idle in
        // radar mode, load progress is marked complete so playback can begin.
        if (mapView != null) {
            if (radarPlayer != null
                    && !radarPlayer.isPlaying()
                    && mapStatus == MAP_STATUS.MAP
                    && needsInitialLoad
                    && tileData != null) {
                radarPlayer.updateLoadProgress(1);
            }
        }
    }

    /**
     * Holds the view through NoLeakHandler, so processMessage can receive null after the view is
     * gone. It is passed to RadarPlayer. Message 1 hands the Integer in obj and arg1 to playFrame,
     * and message 2 detaches the renderer.
     */
    private static class PlayHandler extends NoLeakHandler<RadarMapViewContainerView> {

        PlayHandler(RadarMapViewContainerView view) {
            super(view);
        }

        @Override
        public void processMessage(Message msg, RadarMapViewContainerView instance) {
            if (instance == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    instance.polygonWeatherHelper.playFrame((Integer) msg.obj, msg.arg1);
                    break;
                case 2:
                    instance.clearCustomRenderer();
                    break;
            }
        }
    }

    /**
     * Every status other than MAP, including the feed statuses, logs the snow click event.
     */
    public void reportMapClick() {
        if (mapStatus == MAP_STATUS.MAP) {
            EventManager.getInstance().onEvent(EVENT_TAG.SHOWER_MAP_PLACE_CLICK);
        } else {
            EventManager.getInstance().onEvent(EVENT_TAG.SHOWER_SNOW_MAPCLICK);
        }
    }

    /**
     * Acts only in feed mode, and shows the add-feedback prompt in preference to the user's own
     * feedback marker.
     */
    public void showCurrentInfoWindow() {
        if (aMap == null) {
            return;
        }
        if (mapStatus == MAP_STATUS.FEED) {
            if (hasAddFeedMarker) {
                addFeedMarker.showInfoWindow();
            } else if (hasMyFeedMarker) {
                myFeedMarker.showInfoWindow();
            }
        }
    }

    private void hideMyFeedMarker() {
        if (aMap == null) {
            return;
        }
        hasMyFeedMarker = false;
        if (myFeedMarker != null) {
            myFeedMarker.remove();
        }
    }

    /**
     * Draws a separate marker only for the user's own feedback that isIn15Minute; anything else
     * just hides it. The title joins the source and correction descriptions with '#'. The snippet
     * is the publish time with the localized "today " prefix removed, then the adoption text.
     */
    private void showMyFeedMarker(ShortFeedResp.Data data) {
        if (data == null || !data.isMyFeedBackData || !data.isIn15Minute()) {
            hideMyFeedMarker();
            return;
        }
        if (aMap == null) {
            return;
        }
        hideMyFeedMarker();
        Bitmap icon =
                feedIconCreate.getIcon(
                        getContext(), data.correctIcon, FeedIconCreate.FEED_TYPE.MY_FEED);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions
                .icon(BitmapDescriptorFactory.fromBitmap(icon))
                .position(new LatLng(data.latitude, data.longitude))
                .title(data.sourceDesc + '#' + data.correctDesc)
                .anchor(0.5f, 0.5f)
                .snippet(
                        DateFormatTool.formatPublishTimeLocalized(new Date(data.correctTime))
                                        .replace(
                                                getResources().getString(
                                                                R.string
                                                                        .today) + " ",
                                                "")
                                + " "
                                + getCorrectTypeText(data.correctType));
        myFeedMarker = aMap.addMarker(markerOptions);
        hasMyFeedMarker = true;
        myFeedMarker.showInfoWindow();
    }

    /**
     * Shows a prompt marker at the feed presenter's stored location, unless there is no location
     * or the user corrected recently. When it appears, the entrance-shown event is logged.
     */
    private void showAddFeedMarker() {
        if (aMap == null) {
            return;
        }
        hideAddFeedMarker();
        LatLng center = feedPresenter.getHistoryLocation();
        if (center == null) {
            hideAddFeedMarker();
            return;
        }
        if (aMap == null || weatherCorrectModel.isRecentlyCorrected()) {
            hideAddFeedMarker();
            return;
        }
        Bitmap icon = feedIconCreate.getIcon(getContext(), 0, FeedIconCreate.FEED_TYPE.MY_NO_FEED);
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromBitmap(icon))
                .position(center)
                .anchor(0.5f, 0.5f)
                .title(getContext().getString(R.string.add_your_feed));
        addFeedMarker = aMap.addMarker(options);
        hasAddFeedMarker = true;
        addFeedMarker.showInfoWindow();
        EventManager.getInstance()
                .onEventWithValue(EVENT_TAG.FEEDBACK_ENTRANCE_SHOW, "1");
    }

    private void hideAddFeedMarker() {
        if (aMap == null) {
            return;
        }
        hasAddFeedMarker = false;
        if (addFeedMarker != null) {
            addFeedMarker.remove();
        }
    }

    /**
     * The first call hides the loading view and shows the play controls. tilesLoaded then makes
     * later calls do nothing.
     */
    public void showContent() {
        if (!tilesLoaded) {
            radarLoadingView.setVisibility(GONE);
            tilesLoaded = true;
            playControlLayout.setVisibility(VISIBLE);
        }
    }

    public boolean isMapOrSnowMode() {
        return mapStatus == MAP_STATUS.MAP || mapStatus == MAP_STATUS.SNOW;
    }

    public void setTitle(String title) {
        topIndicator.setCenterImageUrl(title);
    }

    /**
     * Completes the switch to feed mode, then redraws the feedback markers, reusing any existing
     * marker at the same position.
     */
    @Override
    public void showFeedData(ShortFeedResp resp) {
        if (aMap == null) {
            return;
        }
        List<ShortFeedResp.Data> dataList;
        // Above 35 items, each item is kept with probability 35 divided by the count. For example,
        // 70 items are each kept with chance 0.5, which gives about 35 on average, not exactly 35.
        if (resp.data.size() > 35) {
            double discard = 35d / resp.data.size();
            dataList = new ArrayList<>();
            Random random = new Random();
            for (ShortFeedResp.Data data : resp.data) {
                if (random.nextDouble() < discard) {
                    dataList.add(data);
                }
            }
        } else {
            dataList = resp.data;
        }

        // Only the response to a mode switch moves the camera; silent refreshes arrive with status
        // FEED and leave it where it is.
        if (mapStatus == MAP_STATUS.FEED_LOADING) {
            if (radarFragment != null) {
                radarFragment.moveZoom(9.4f, true);
            }
        }
        mapStatus = MAP_STATUS.FEED;
        if (radarFragment != null) {
            radarFragment.notifyMapModeChange(MapMode.FEED);
        }
        clearSnowOverlays();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (radarFragment != null) {
            radarFragment.hideClickMarker();
        }

        snowModeButton.setEnabled(true);
        radarModeButton.setEnabled(true);
        feedModeButton.setEnabled(false);

        playControlLayout.animate().translationY(getResources().getDimensionPixelSize(R.dimen.x70)).start();
        topIndicator.setMapMode(MapMode.FEED);
        pausePlayer();
        clearCustomRenderer();

        // The tapped marker goes into the new map first, so the cleanup loop below does not remove
        // it.
        SimpleArrayMap<LatLng, Marker> newMarkerMap = new SimpleArrayMap<LatLng, Marker>();
        if (clickedMarker != null) {
            newMarkerMap.put(clickedMarker.getPosition(), clickedMarker);
        }

        ArrayList<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();
        boolean hasMyFeedBack = false;
        for (ShortFeedResp.Data data : dataList) {
            LatLng position = new LatLng(data.latitude, data.longitude);

            // Data at the tapped marker's position is skipped, so that marker is neither
            // duplicated nor restyled.
            if (clickedMarker != null && clickedMarker.getPosition().equals(position)) {
                continue;
            }
            // The user's own recent feedback gets its special marker and stays out of markerMap.
            if (data.isMyFeedBackData && data.isIn15Minute()) {
                hasMyFeedBack = true;
                showMyFeedMarker(data);
                continue;
            }
            // LatLng equality compares coordinates, so a marker is reused only when latitude and
            // longitude match exactly.
            Marker marker = markerMap.get(position);
            Bitmap icon =
                    feedIconCreate.getIcon(
                            getContext(), data.correctIcon, FeedIconCreate.FEED_TYPE.NORMAL);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(icon);
            String title = data.sourceDesc + '#' + data.correctDesc;
            String snippet =
                    DateFormatTool.formatPublishTimeLocalized(new Date(data.correctTime))
                                    .replace(
                                            getResources().getString(R.string.today)
                                                    + " ",
                                            "")
                            + " "
                            + getCorrectTypeText(data.correctType);
            if (marker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions
                        .icon(descriptor)
                        .position(position)
                        .title(title)
                        .anchor(0.5f, 0.5f)
                        .snippet(snippet);
                markerOptionsList.add(markerOptions);
            } else {
                marker.setIcon(descriptor);
                marker.setTitle(title);
                marker.setSnippet(snippet);
                newMarkerMap.put(position, marker);
            }
        }

        if (!markerOptionsList.isEmpty()) {
            // Adds all new markers in one call, with false so the camera is not moved to fit them.
            List<Marker> markers = aMap.addMarkers(markerOptionsList, false);
            if (markers != null && !markers.isEmpty()) {
                for (Marker marker : markers) {
                    if (marker != null) {
                        newMarkerMap.put(marker.getPosition(), marker);
                    }
                }
            }
        }

        // Removes old markers absent from the new set, except the fragment-owned ones, and then
        // the new map replaces the old one.
        for (int i = 0; i < markerMap.size(); i++) {
            LatLng key = markerMap.keyAt(i);
            if (newMarkerMap.get(key) == null) {
                Marker marker = markerMap.valueAt(i);
                if (marker == myLocMarker || marker == userClickMarker) {
                    continue;
                }
                marker.remove();
            }
        }
        markerMap.clear();

        markerMap = newMarkerMap;

        // When no recent feedback of the user's own was found, the prompt to add feedback is shown
        // instead.
        if (!hasMyFeedBack) {
            hideMyFeedMarker();
            showAddFeedMarker();
        }
    }

    /**
     * Stores the event that the rain button's click dispatches, so that click needs this call to
     * have happened first.
     */
    public void showOperationBanner(OperationEvent operation) {
        this.operationEvent = operation;
        Picasso.with(getContext()).load(operation.picturePath).into(rainRightButton);
        rainRightButton.setVisibility(VISIBLE);
    }

    public void notifyRadarFragment() {
        if (mapStatus == MAP_STATUS.MAP && radarFragment != null) {
            radarFragment.requestTiles();
        }
    }

    /**
     * Handles only results tagged with the current requestId. Cached results are ignored until
     * content has first been shown, so the first display waits for a network result. A network
     * result sets needsRefresh, and any exception while loading frames is logged and not thrown.
     */
    @Override
    public void onChanged(TileDownloader.DownloadResult result) {
        if (requestId.equals(result.tag)) {
            if (result.fromCache && !tilesLoaded) {
                return;
            }
            if (!result.fromCache) {
                needsRefresh = true;
            }
            showContent();
            MJLogger.debug("RadarMapViewContainerVi", "fake refresh" + result.fromCache);
            polygonWeatherHelper.updatePolygons(result.polygons);
            try {
                if (radarPlayer != null && tileData != null) {
                    radarPlayer.loadFrames(tileData.frames, tileData.indices);
                    if (!radarPlayer.isPlaying() && needsInitialLoad) {
                        radarPlayer.updateLoadProgress(1);
                    }
                }
                tilesLoaded = true;
                needsInitialLoad = false;
            } catch (Exception ex) {
                MJLogger.error("RadarMapViewContainerVi", ex);
            }
        }
    }

    public void pausePlayback() {
        pausePlayer();
    }

    /**
     * Resumes only if the user had not paused. autoPlay starts true, so playback resumes by
     * default.
     */
    public void resumeIfPlaying() {
        if (autoPlay) {
            startPlayer();
        }
    }

    /**
     * Same switch as the snow button, but logs the value "1" instead of "0".
     */
    public void switchToSnowMode() {
        switchMode(MapMode.SNOW);
        EventManager.getInstance()
                .onEventWithValue(
                        EVENT_TAG.SHOWER_SNOW_SHOW,
                        "1");
    }

    /**
     * MAP is radar mode. The LOADING values are entered by switchMode and left by the presenter
     * callbacks.
     */
    public enum MAP_STATUS {
        MAP,
        FEED,
        FEED_LOADING,
        SNOW,
        SNOW_LOADING
    }

    /**
     * Builds the pool again, since detaching shuts it down, and registers with EventBus so
     * onFeedSuccess receives events.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(5);
        }
        EventBus.getDefault().register(this);
    }

    public void onReset() {
    }

    /**
     * While the camera moves in radar mode after a network download, re-emits the cached tiles for
     * the current request once, then clears the flag.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        MJLogger.debug("mapdev", "camdrachange");
        if (isRefreshAllowed()) {
            MJLogger.debug("mapdev", "camdrachange post");
            tileDownloader.emitCachedTiles(requestId);
            needsRefresh = false;
        }
    }

    /**
     * Logs "2" when zooming in, "1" when zooming out and "3" when the zoom is unchanged. Because
     * zoomLevel starts at 14, the first move is compared with 14. It then requests data for the
     * mode, and in radar mode reloads the visible tiles.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (this.zoomLevel != 0) {
            if (this.zoomLevel < cameraPosition.zoom) {
                EventManager.getInstance()
                        .onEventWithValue(
                                EVENT_TAG.SHOWER_MAP_ZOOM,
                                "2");
            } else if (this.zoomLevel > cameraPosition.zoom) {
                EventManager.getInstance()
                        .onEventWithValue(
                                EVENT_TAG.SHOWER_MAP_ZOOM,
                                "1");
            } else if (this.zoomLevel == cameraPosition.zoom) {
                EventManager.getInstance()
                        .onEventWithValue(
                                EVENT_TAG.SHOWER_MAP_ZOOM,
                                "3");
            }
        }
        this.zoomLevel = cameraPosition.zoom;
        this.cameraPosition = cameraPosition;

        // A marker tap sets the flag before its camera animation, so that one move skips the
        // request; the flag is cleared in every case.
        if (!skipNextCameraLoad) {
            requestDataAt(cameraPosition.target, this.zoomLevel);
        }
        skipNextCameraLoad = false;
        zoomText.setText(String.valueOf(cameraPosition.zoom));
        MJLogger.debug("mapdev", "camdrachangefinish");
        if (mapStatus == MAP_STATUS.MAP) {
            MJLogger.debug("mapdev", "camdrachangefinishload");
            loadTiles(false, aMap.getCameraPosition(), null);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play_control:
                togglePlay();
                break;
            case R.id.iv_rain_right:
                EventJumpTool.dispatchEvent(
                        operationEvent.linkType, operationEvent.linkSubType, operationEvent.linkParam);
                EventManager.getInstance().onEvent(EVENT_TAG.SHOWER_EMERGENCY_CLICK);
                break;
            case R.id.iv_short__feed_btn:
                switchMode(MapMode.FEED);
                break;
            case R.id.iv_thunder_right:
                getContext().startActivity(new Intent(getContext(), ThunderStormActivity.class));
                EventManager.getInstance().onEvent(EVENT_TAG.SHOWER_THUNDERSTORM_CLICK);
            case R.id.iv_short_radar_btn:
                switchMode(MapMode.RADAR);
                break;
            case R.id.snow_mode:
                switchMode(MapMode.SNOW);
                EventManager.getInstance()
                        .onEventWithValue(
                                EVENT_TAG.SHOWER_SNOW_SHOW,
                                "0");
                break;
        }
    }

    /**
     * Clears the icon cache, stops the fps updates, shuts down the pool and unregisters, in that
     * order. The pool stops taking new downloads, but submitted tasks are not interrupted.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        feedIconCreate.clearCache();

        if (fpsUpdater != null) removeCallbacks(fpsUpdater);
        executor.shutdown();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Only in feed mode does it add the new feedback and then
     * silently reload the area at the last camera position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedSuccess(ShortFeedResp.Data msg) {
        if (mapStatus != MAP_STATUS.FEED) {
            return;
        }
        feedPresenter.refreshFeed(msg);
        feedPresenter.requestFeedSilently(cameraPosition.target, cameraPosition.zoom);
    }

    @Override
    public void onInfoWindowClick(@NonNull Marker marker) {
        if (addFeedMarker == marker) {
            openFeedback();
        }
    }

    /**
     * Returning true consumes the tap; returning false lets the map run its default handling. A
     * marker whose info window is open has it hidden. Snow city markers zoom the camera to 9.4 and
     * consume the tap. Any other marker becomes clickedMarker, and the camera centers on it
     * without requesting new data.
     */
    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        // The location marker opens feedback only while the add prompt is shown, but the tap is
        // always consumed.
        if (myLocMarker == marker) {
            if (hasAddFeedMarker) {
                openFeedback();
            }
            return true;
        }
        if (addFeedMarker == marker || (hasAddFeedMarker && addFeedMarker.getPosition() == marker.getPosition())) {
            openFeedback();
            return true;
        }

        boolean shouldBlock = false;
        CameraUpdate cameraUpdate;
        if (marker.isInfoWindowShown()) {
            if (aMap == null) {
                return false;
            }
            marker.hideInfoWindow();
            return false;
        }

        if (SNOW_MARKER_ZINDEX.equals(marker.getSnippet())) {
            shouldBlock = true;
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 9.4f);
        } else {
            clickedMarker = marker;
            cameraUpdate = CameraUpdateFactory.newLatLng(marker.getPosition());
        }
        if (aMap != null) {
            skipNextCameraLoad = true;

            aMap.animateCamera(cameraUpdate, 100, null);
        }
        return shouldBlock;
    }

    private double fpsSum = 0;
    private double fpsCount = 0.0;
    private double frameCount = 0.0;

    /**
     * Opens feedback when a tap lands within 50dp on screen of the location marker (only while the
     * add prompt is shown) or of the add-feedback marker. For example, points (100,100) and
     * (130,140) are 50px apart, which is inside the 100px limit at density 2.
     */
    public boolean isNearMarker(LatLng latLng) {
        if (latLng == null) {
            return false;
        }
        if (myLocMarker != null && myLocMarker.getPosition() != null && hasAddFeedMarker) {
            Point point1 = aMap.getProjection().toScreenLocation(latLng);
            Point point2 = aMap.getProjection().toScreenLocation(myLocMarker.getPosition());
            if (Math.sqrt(Math.pow((point1.x - point2.x), 2) + Math.pow((point1.y - point2.y), 2))
                    < DeviceTool.dpToPx(50)) {
                openFeedback();
                return true;
            }
        }
        if (addFeedMarker != null && addFeedMarker.getPosition() != null) {
            Point point1 = aMap.getProjection().toScreenLocation(latLng);
            Point point2 = aMap.getProjection().toScreenLocation(addFeedMarker.getPosition());
            if (Math.sqrt(Math.pow((point1.x - point2.x), 2) + Math.pow((point1.y - point2.y), 2))
                    < DeviceTool.dpToPx(50)) {
                openFeedback();
                return true;
            }
        }
        return false;
    }

    /**
     * Set by showContent and onChanged; once true, cached download results are no longer ignored.
     */
    private boolean tilesLoaded = false;

    /**
     * Needs initMap first, since it reads aMap and polygonWeatherHelper. It always prefetches the
     * data's full bounds at the minimum zoom. Only a different TileData object, compared by
     * identity, also reloads the visible area, and that call's new requestId makes onChanged
     * ignore the prefetch results.
     */
    public void setTileData(TileData data) {
        final CameraPosition position = aMap.getCameraPosition();
        final boolean changed = data != this.tileData;
        this.tileData = data;
        this.polygonWeatherHelper.setIndices(data.indices);
        loadTiles(true, position, data.bounds);
        if (changed) {
            loadTiles(false, position, null);
        }
    }

    public void setFragment(RadarMapFragment radarMapFragment) {
        this.radarFragment = radarMapFragment;
    }

    public void setMyLocMarker(Marker marker) {
        this.myLocMarker = marker;
    }

    /**
     * Must come before initMap, so that PolygonWeatherHelper is built with this renderer.
     */
    public void setRender(AMap aMap) {
        this.radarRender = new RadarRender(aMap);
        aMap.setCustomRenderer(this.radarRender);
    }

    public void setUserClickMarker(Marker marker) {
        this.userClickMarker = marker;
    }

    /**
     * Shows at most one loading dialog, which neither outside touches nor the back key can cancel.
     */
    @Override
    public void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        MJDialogLoadingControl.Builder builder =
                new MJDialogLoadingControl.Builder(getContext()).setLoadingMessageRes(R.string.change_now);
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        loadingDialog = builder.build();
        loadingDialog.show();
    }

    /**
     * The failure path for both presenters: it returns to MAP status, resets the feed presenter,
     * closes the dialog and shows a failure toast.
     */
    @Override
    public void hideLoading() {
        mapStatus = MAP_STATUS.MAP;
        if (radarFragment != null) {
            radarFragment.notifyMapModeChange(MapMode.RADAR);
        }
        feedPresenter.reset();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ToastTool.showToast(R.string.change_mode_fail);
    }

    @Override
    public void showError() {
        hideLoading();
    }

    /**
     * When a switch finishes, it moves the camera, settles on SNOW status, updates the controls
     * and removes radar playback and feed markers. It then always clears the old snow overlays,
     * and draws new ones only in SNOW mode with a fragment.
     */
    @Override
    public void onDataLoaded(SnowDetailResp resp, boolean isSwitchingToSnowMode) {
        MJLogger.info(
                "RadarMapViewContainerVi",
                "loadSnowDataSuccess: "
                        + mapStatus
                        + ", isSwitchingToSnowMode:"
                        + isSwitchingToSnowMode);
        if (isSwitchingToSnowMode) {
            if (radarFragment != null) {
                radarFragment.moveTo(snowPresenter.getCenterLatLng(), 9.4f);
            }
            snowPresenter.release();
            mapStatus = MAP_STATUS.SNOW;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            snowModeButton.setEnabled(false);
            radarModeButton.setEnabled(true);
            feedModeButton.setEnabled(true);
            playControlLayout.animate().translationY(getResources().getDimensionPixelSize(R.dimen.x70)).start();
            topIndicator.setMapMode(MapMode.SNOW);
            pausePlayer();
            clearCustomRenderer();
            clearMarkers();
            if (radarFragment != null) {
                radarFragment.notifyRadar();
                radarFragment.restoreMarkers();
                radarFragment.notifyMapModeChange(MapMode.SNOW);
            }
        }
        // Runs even when the status is not SNOW, so a late response after leaving snow mode only
        // removes the old overlays.
        clearSnowOverlays();
        if (mapStatus != MAP_STATUS.SNOW) {
            return;
        }
        if (radarFragment == null) {
            return;
        }
        // Type 0 with a grid draws polygons level by level, from 4 down to 1, and then the border
        // lines. Any other response places city markers and skips cities of level 0.
        if (resp.type == 0 && resp.grid_list != null) {

            snowPolygon = snowPresenter.buildPolygons(resp.grid_list);
            if (snowPolygon != null) {
                if (snowPolygon.level4Options != null) {
                    snowPolygon.level4Polygons =
                            new Polygon[snowPolygon.level4Options.length];
                    for (int i = 0; i < snowPolygon.level4Options.length; i++) {
                        snowPolygon.level4Polygons[i] =
                                radarFragment.addPolygon(snowPolygon.level4Options[i]);
                    }
                }
                if (snowPolygon.level3Options != null) {
                    snowPolygon.level3Polygons =
                            new Polygon[snowPolygon.level3Options.length];
                    for (int i = 0; i < snowPolygon.level3Options.length; i++) {
                        snowPolygon.level3Polygons[i] =
                                radarFragment.addPolygon(snowPolygon.level3Options[i]);
                    }
                }
                if (snowPolygon.level2Options != null) {
                    snowPolygon.level2Polygons =
                            new Polygon[snowPolygon.level2Options.length];
                    for (int i = 0; i < snowPolygon.level2Options.length; i++) {
                        snowPolygon.level2Polygons[i] =
                                radarFragment.addPolygon(snowPolygon.level2Options[i]);
                    }
                }
                if (snowPolygon.level1Options != null) {
                    snowPolygon.level1Polygons =
                            new Polygon[snowPolygon.level1Options.length];
                    for (int i = 0; i < snowPolygon.level1Options.length; i++) {
                        snowPolygon.level1Polygons[i] =
                                radarFragment.addPolygon(snowPolygon.level1Options[i]);
                    }
                }
                if (snowPolygon.borderOptions != null) {
                    // Cleared before adding, so polylines holds only the lines added now; the old
                    // ones were removed by clearSnowOverlays above.
                    snowPolygon.polylines.clear();
                    for (PolylineOptions option : snowPolygon.borderOptions) {
                        snowPolygon.polylines.add(radarFragment.addPolyline(option));
                    }
                }
            }
        } else if (resp.city_list != null) {
            for (SnowDetailResp.CityList cityList : resp.city_list) {
                if (cityList.level == 0) {
                    continue;
                }
                MarkerOptions markerOptions = snowPresenter.createCityMarker(cityList);
                snowCityMarkers.add(radarFragment.addMarker(markerOptions));
            }
        }
    }

    /**
     * onMarkerClick treats any marker whose snippet equals this string as a snow city marker.
     */
    private static final String SNOW_MARKER_ZINDEX = "SNOW_MARKER_ZINDEX";
}
