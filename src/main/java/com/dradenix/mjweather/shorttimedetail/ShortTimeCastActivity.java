/*
 * Shows a short-term weather screen built around a radar map fragment, with a weather or snow
 * panel in the fl_info container and a service panel inside a scroller. onCreate first reads a
 * snow request from the intent extras, then initView wires the fragments and presenters and
 * registers this activity and the presenters as subscribers to the radar fragment's map events.
 * Marker changes update the title bar address, map mode changes swap the weather and snow
 * fragments, and scroll percentages go to the presenters and the map. The share action captures
 * bitmaps of the title, panel and map, then composes them into one image on an IO thread once the
 * map screenshot arrives.
 */
package com.dradenix.mjweather.shorttimedetail;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.FloatRange;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.dradenix.base.MJActivity;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjsnowmodule.ShortSnowDataModel;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.helper.UIHelper;
import com.dradenix.mjweather.shorttimedetail.model.EventModel;
import com.dradenix.mjweather.shorttimedetail.model.MapMode;
import com.dradenix.mjweather.shorttimedetail.service.ServicePresenter;
import com.dradenix.mjweather.shorttimedetail.snow.SnowWeatherFragment;
import com.dradenix.mjweather.shorttimedetail.snow.SnowWeatherPresenter;
import com.dradenix.mjweather.shorttimedetail.view.RadarMapFragment;
import com.dradenix.mjweather.shorttimedetail.view.ShortScrollerView;
import com.dradenix.mjweather.shorttimedetail.view.ShortServiceLayout;
import com.dradenix.mjweather.shorttimedetail.weather.MapEventSubscriber;
import com.dradenix.mjweather.shorttimedetail.weather.ShortWeatherFragment;
import com.dradenix.mjweather.shorttimedetail.weather.WeatherViewPresenter;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.push.PushType;
import com.dradenix.router.annotation.Router;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.image.ShareImageControl;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.FunctionStat;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.MeizuTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;
import com.dradenix.dorsaren.MJSceneManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Router
public class ShortTimeCastActivity extends MJActivity implements MapEventSubscriber, ShortScrollerView.OnScrollChangeListener {

    /**
     * Intent extra key whose value is a CALLER ordinal, written by open and read back in
     * logCaller.
     */
    public static final String sCaller = "caller";

    /**
     * Callers travel as ordinals, so the order of these constants is part of the intent contract:
     * INDEX is 0, PUSH 1, H5 2, and reordering them changes what existing intents mean.
     */
    public enum CALLER {
        INDEX,
        PUSH,
        H5,
        UNKNOWN
    }
    private FunctionStat functionStat;
    private WeatherViewPresenter weatherPresenter;

    private RadarMapFragment radarMapFragment;
    private ServicePresenter servicePresenter;


    private MJTitleBar titleBar;
    private Fragment weatherFragment;
    /**
     * Last title text chosen by updateLocationText; buildShareConfig starts the share title and
     * summary with it.
     */
    private String addressText;
    /**
     * Set by requestSnowData when the extras carry type 0; initView reads it to put the radar
     * fragment into snow mode, which is why requestSnowData runs before initView.
     */
    private boolean hasSnowRequest;
    private SnowWeatherFragment snowWeatherFragment;
    /**
     * Loaded once in initView and aimed at the title bar; the end of the fade-out starts the
     * fade-in and swaps the title text.
     */
    private Animator fadeOutAnimator;
    private Animator fadeInAnimator;
    private ShortScrollerView shortScroller;
    /**
     * Created on the first share click and reused afterwards; shareWithScreenshots reports the
     * image result to it.
     */
    private MJThirdShareManager shareManager;//第三方分享


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_short_time_forecast);
        Bundle todoData = getIntent().getExtras();
        // Must come before initView, which checks hasSnowRequest when it sets up the radar
        // fragment.
        requestSnowData(todoData);
        initView();
        logCaller();
        UIHelper.init();
        functionStat = FunctionStat.getInstance();
        // Turned on here and off again in onDestroy, so the flag spans the activity's lifetime.
        functionStat.setFunctionTime8Enabled(true);
        checkDeviceTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter created in initView.
        servicePresenter.release();
        functionStat.setFunctionTime8Enabled(false);
    }

    private void requestSnowData(Bundle todoData) {
        if (null != todoData) {
            // A missing type reads as -1, so only an explicit 0 marks a snow request; a missing
            // lat or lon falls back to 0.0 before being stored in the shared snow model.
            int type = todoData.getInt("type", -1);
            if (0 == type) {
                double lat = todoData.getDouble("lat", 0.0d);
                double lon = todoData.getDouble("lon", 0.0d);
                ShortSnowDataModel.setLocation(lat, lon);
                hasSnowRequest = true;
            }
        }
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.tb_title);
        titleBar.setSubTitleSize(11);
        titleBar.setSubTitleColor(ContextCompat.getColor(this, R.color.white_50p));
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.share) {
            @Override
            public void onClick(View view) {
                // The manager is built once and kept; a null config, which buildShareConfig
                // returns when building it threw, cancels the share.
                if (null == shareManager)
                    shareManager = new MJThirdShareManager(ShortTimeCastActivity.this, null);
                ShareContentConfig config = buildShareConfig();
                if (null != config)
                    shareManager.doShare(ShareFromType.ShortTime, config, true);
            }
        });

    }

    private void logCaller() {
        if (null != getIntent().getExtras()) {
            // Without the caller extra the code defaults to H5, which logs nothing; the stored
            // value must be a valid ordinal to index CALLER.values(). INDEX logs page-show source
            // 1, PUSH logs source 2 and also a push-open event when the where extra equals push.
            int code = getIntent().getIntExtra(sCaller, CALLER.H5.ordinal());
            CALLER caller = CALLER.values()[code];
            if (caller == CALLER.INDEX) {
                EventManager.getInstance().onEvent(EVENT_TAG.SHOWER_PAGE_SHOW, "1");
            } else if (caller == CALLER.PUSH) {
                EventManager.getInstance().onEvent(EVENT_TAG.SHOWER_PAGE_SHOW, "2");
                String from = getIntent().getStringExtra("where");
                if (!TextUtils.isEmpty(from)) {
                    if ("push".equals(from)) {
                        EventManager.getInstance().onEvent(EVENT_TAG.PUSH_OPEN_SUCCESS, PushType.SHORT_FORECAST.getTag());
                    }
                }
            }
        } else {
            // Reached when the activity was started with no extras at all, so no source can be
            // logged.
            MJLogger.warn("ShortTimeCastActivity", "onCreate: miss source " + getIntent().toString());
        }
    }

    /**
     * Picks the title text from the map's place names, shows it and stores it in addressText for
     * sharing. GPS positions set the stored location name at once; other positions fade the title
     * out and set the plain text when the fade ends.
     */
    private void updateLocationText(String road, String address, boolean sdkPosition, LatLng latLngResponse) {
        MJLogger.info("ShortTimeCastActivity", "road " + road + " address:" + address + " isFromLocation:" + sdkPosition);
        // With neither name, falls back to coordinates with two decimals and hemisphere letters:
        // for example latitude 39.904 and longitude 116.407 give N39.90°，E116.41°, and a value of
        // exactly 0 gets S or W.
        if (TextUtils.isEmpty(road) && TextUtils.isEmpty(address)) {
            com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String lat = decimalFormat.format(latLngResponse.latitude);
            String lon = decimalFormat.format(latLngResponse.longitude);
            String olat = latLngResponse.latitude > 0 ? "N" : "S";
            String olon = latLngResponse.longitude > 0 ? "E" : "W";
            sb.append(olat).append(lat).append("°，")
                    .append(olon).append(lon).append("°");
            address = sb.toString();
        } else if (!TextUtils.isEmpty(road) || TextUtils.isEmpty(address)) {
            // road names that look like a route number are not shown
            if (road.matches("^[A-Za-z]?[0-9]+.*")) {
                road = "";
            }
            address = UIHelper.joinCityAndStreet(address, road);
        }
        if (sdkPosition) {
            // For GPS positions the address computed above is replaced by UIHelper's location
            // name, which is also what addressText receives.
            address = UIHelper.getLocationName(this);
            UIHelper.setLocationTitle(titleBar, address);
        } else {
            fadeInAnimator.setTarget(titleBar);
            fadeOutAnimator.setTarget(titleBar);
            final String finalAddress = address;
            // The text change waits until the fade-out ends so the old title is hidden before it
            // switches; finalAddress exists because the listener needs a final copy of address.
            fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    fadeInAnimator.start();
                    UIHelper.setPlainTitle(titleBar, finalAddress);
                }
            });
            fadeOutAnimator.start();
        }
        addressText = address;
    }

    /**
     * Runs on an IO thread and stacks the pieces top to bottom: title, panel, map screenshot when
     * present, then the map container bitmap.
     */
    private void shareWithScreenshots(final Bitmap title, final Bitmap content,
                                      final Bitmap maps, final Bitmap screenshot,
                                      final String filePath) {
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                List<ShareImageManager.BitmapCompose> bitmapList = new ArrayList<>();
                bitmapList.add(ShareImageManager.BitmapCompose.of(title));
                bitmapList.add(ShareImageManager.BitmapCompose.of(content));
                if (null != screenshot) {
                    bitmapList.add(ShareImageManager.BitmapCompose.of(screenshot));
                }
                ShareImageManager.BitmapCompose componets = ShareImageManager.BitmapCompose.of(maps);
                if (null != screenshot) {
                    // the map container is drawn over the map screenshot
                    componets.marginTop = -screenshot.getHeight();
                }
                bitmapList.add(componets);
                // Orientation comes from system resources; portrait joins the bitmaps vertically,
                // landscape uses composeScaled with 720 as its size, and the matching create call
                // writes the image to filePath.
                boolean isPortrait = Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
                ShareImageControl imageControl = new ShareImageControl(isPortrait ? ShareImageManager.composeVertical(bitmapList) : ShareImageManager.composeScaled(bitmapList, 720F),
                        MJSceneManager.getInstance().getShareBackground(), false, filePath);
                boolean screenshotSuccess;
                if (isPortrait) {
                    screenshotSuccess = ShareImageManager.createShareImage(ShortTimeCastActivity.this, imageControl);
                } else {
                    screenshotSuccess = ShareImageManager.createShareImageLandscape(ShortTimeCastActivity.this, imageControl);
                }
                // The share click creates this manager before any screenshot is requested, so it
                // is set by the time this runs.
                shareManager.prepareSuccess(screenshotSuccess);
            }
        }, ThreadType.IO_THREAD);
    }

    private void initView() {
        // Flushing pending transactions lets a weather fragment restored by the fragment manager
        // be found by tag and reused instead of a second one being added.
        getSupportFragmentManager().executePendingTransactions();
        Fragment weatherFragment = getSupportFragmentManager().findFragmentByTag("weather");

        if (null == weatherFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // getWeatherFragment also stores the new instance in the field, which this local
            // variable shadows.
            weatherFragment = getWeatherFragment();
            transaction.add(R.id.fl_info, weatherFragment, "weather");
            transaction.commitNowAllowingStateLoss();
        }
        weatherPresenter = new WeatherViewPresenter((ShortWeatherFragment) weatherFragment);
        // The snow fragment is created here, before it is ever added, only to reach its presenter
        // for map events; that presenter may be null, which is checked below.
        SnowWeatherPresenter snowWeatherPresenter = getSnowFragment().getPresenter();

        shortScroller = findViewById(R.id.short_scroller);
        shortScroller.setOnScrollPercentChangeListener(this);
        // Scrolling stays off until onServiceDataLoad reports the first service data.
        shortScroller.setScrollingEnabled(false);
        ShortServiceLayout serviceLayout = findViewById(R.id.service_view);
        servicePresenter = new ServicePresenter(serviceLayout.getServiceCallback());
        serviceLayout.setPresenter(servicePresenter);
        servicePresenter.setScrollerView(shortScroller);
        weatherPresenter.setScrollerView(shortScroller);

        initTitleBar();

        radarMapFragment = (RadarMapFragment) getSupportFragmentManager().findFragmentById(R.id.short_time_map_view);
        weatherPresenter.setRadarFragment(radarMapFragment);
        if (hasSnowRequest) {
            radarMapFragment.requestSnowMode();
        }
        radarMapFragment.addMapEventSubscriber(weatherPresenter);
        // This activity subscribes for marker position, map mode and service data events alongside
        // the presenters.
        radarMapFragment.addMapEventSubscriber(this);
        radarMapFragment.addMapEventSubscriber(servicePresenter);
        if (null != snowWeatherPresenter) {
            radarMapFragment.addMapEventSubscriber(snowWeatherPresenter);
        }

        // Loaded once; updateLocationText retargets them at the title bar before each use.
        fadeOutAnimator = AnimatorInflater.loadAnimator(this, R.animator.fade_out);
        fadeInAnimator = AnimatorInflater.loadAnimator(this, R.animator.fade_in);
        fadeOutAnimator.setTarget(titleBar);
        fadeInAnimator.setTarget(titleBar);

    }

    public static void open(Context context, CALLER caller) {
        SystemClock.uptimeMillis();
        Intent intent = new Intent(context, ShortTimeCastActivity.class);
        // The enum travels as its ordinal, which logCaller turns back into a CALLER.
        intent.putExtra(sCaller, caller.ordinal());
        context.startActivity(intent);
    }

    /**
     * Builds share text from addressText and the short-term text view, captures title, panel and
     * map container bitmaps while the back icon, actions and presenter share state are hidden, and
     * asks the radar fragment for a map screenshot whose callback composes the image. The config
     * returns at once with the path the image will later be written to; any exception yields null,
     * and the finally block restores the title bar and presenter either way.
     */
    private ShareContentConfig buildShareConfig() {
        ShareContentConfig.Builder builder;
        try {
            String tvshortTimecontent = String.valueOf(((TextView) findViewById(R.id.tv_short_time_content)).getText());
            String title;
            String summary;
            String url;
            // A text view holding nothing or the literal text null falls back to an address-only
            // title; otherwise the forecast text goes between the address and the tip string, and
            // formatDate adds the month and day.
            if (TextUtils.isEmpty(tvshortTimecontent) || "null".equals(tvshortTimecontent)) {
                title = addressText + getString(R.string.moji_tip) + " " + formatDate();
                summary = addressText;
                url = title + "http://mall.weather.example/appmall/downloadlink";
            } else {
                title = addressText + " " +tvshortTimecontent + " " + getString(R.string.moji_tip) + " " + formatDate();
                summary = addressText +" "+tvshortTimecontent;
                url = title + "  http://mall.weather.example/appmall/downloadlink";
            }
            // The current time in milliseconds makes each share file name distinct within the
            // share directory.
            final String filePath = FilePathUtil.getShareDir() + System.currentTimeMillis() + "short_share.jpg";

            final View content = findViewById(R.id.fl_info);
            titleBar.hideBackIcon();
            titleBar.hideActions();
            weatherPresenter.prepareShare();
            // Disabling and then enabling drops any earlier cache, so the capture reflects the
            // hidden back icon and actions.
            content.setDrawingCacheEnabled(false);
            content.setDrawingCacheEnabled(true);
            content.buildDrawingCache();
            final Bitmap contentView = content.getDrawingCache();

            titleBar.setDrawingCacheEnabled(false);
            titleBar.setDrawingCacheEnabled(true);
            titleBar.buildDrawingCache();
            final Bitmap titleView = titleBar.getDrawingCache();

            final View mapCoutainer = findViewById(R.id.map_container);
            mapCoutainer.setDrawingCacheEnabled(false);
            mapCoutainer.setDrawingCacheEnabled(true);
            final Bitmap mapView = mapCoutainer.getDrawingCache();

            // Only the two-argument callback does work; shareWithScreenshots leaves the screenshot
            // out if the bitmap it gets is null.
            radarMapFragment.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                @Override
                public void onMapScreenShot(Bitmap bitmap) {
                }

                @Override
                public void onMapScreenShot(Bitmap bitmap, int status) {
                    shareWithScreenshots(titleView, contentView, mapView, bitmap, filePath);
                }
            });

            builder = new ShareContentConfig.Builder("", title);
            builder.setSummary(summary);
            builder.setUrlContent(url);
            builder.setLocalImagePath(filePath);
            // The WX_FRIEND channel is given the picture rather than the link content.
            builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);

        } catch (Exception e) {
            builder = null;
            MJLogger.e("ShortTimeCastActivity", e);
        } finally {
            // Runs after both success and failure, undoing the hiding done for the capture.
            weatherPresenter.restoreAfterShare();
            titleBar.showBackIcon();
            titleBar.showActions();
        }
        return null == builder ? null : builder.build();
    }

    private void checkDeviceTime() {
        long lastFensUpdateTime = new ProcessPrefer().getServerTimestamp();
        long curTime = System.currentTimeMillis();
        // Warns when the device clock and the stored server timestamp differ by more than seven
        // days, 7*24*3600*1000 = 604,800,000 ms, which fits in an int; the difference is absolute,
        // so a clock running ahead or behind both trigger it.
        if (Math.abs(curTime - lastFensUpdateTime) > 7 * 24 * 3600 * 1000) {
            Toast.makeText(this, R.string.device_time_error, Toast.LENGTH_LONG).show();
        }
    }

    private String formatDate() {
        // Month and day with two digits each, formatted in the default locale, for the share
        // title.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd", Locale.getDefault());
        return format.format(new Date());
    }

    private SnowWeatherFragment getSnowFragment() {
        // One instance serves both initView, for its presenter, and SNOW mode, which adds it as
        // the snow fragment.
        if (null == snowWeatherFragment) {
            snowWeatherFragment = new SnowWeatherFragment();
        }
        return snowWeatherFragment;
    }

    private Fragment getWeatherFragment() {
        if (null == weatherFragment) {
            weatherFragment = new ShortWeatherFragment();
        }
        return weatherFragment;
    }

    @Override
    public void onMapClickedMarkerPositionChange(LatLng latLng, String province, String street, boolean isGpsLocation, AreaInfo areaInfo) {
        // The province goes in as road and the street as address, following updateLocationText's
        // parameter order.
        updateLocationText(province, street, isGpsLocation, latLng);
    }

    @Override
    public void onMapModeChange(MapMode mapMode) {
        FragmentTransaction transaction;
        // Every commit is synchronous, so the snow fragment added by the first SNOW transaction
        // can be found by tag in the second; a failing commit is logged and the switch stops where
        // it got to.
        switch (mapMode) {
            case SNOW:
                transaction = getSupportFragmentManager().beginTransaction();
                if (null == getSupportFragmentManager().findFragmentByTag("snow")) {
                    transaction.add(R.id.fl_info, getSnowFragment(), "snow");
                    try {
                        transaction.commitNowAllowingStateLoss();
                    } catch (Exception e) {
                        MJLogger.e("ShortTimeCastActivity", e);
                    }
                }

                transaction = getSupportFragmentManager().beginTransaction();
                transaction.show(getSupportFragmentManager().findFragmentByTag("snow"));
                transaction.hide(getSupportFragmentManager().findFragmentByTag("weather"));
                try {
                    transaction.commitNowAllowingStateLoss();
                } catch (Exception e) {
                    MJLogger.e("ShortTimeCastActivity", e);
                }
                break;
            // Feed and radar modes both show the weather panel; the snow panel is hidden only if
            // it was ever added.
            case FEED:
            case RADAR:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.show(getSupportFragmentManager().findFragmentByTag("weather"));
                if (null != getSupportFragmentManager().findFragmentByTag("snow")) {
                    transaction.hide(getSupportFragmentManager().findFragmentByTag("snow"));
                }
                try {
                    transaction.commitNowAllowingStateLoss();
                } catch (Exception e) {
                    MJLogger.e("ShortTimeCastActivity", e);
                }
                break;
            // Other modes leave the fragments as they are.
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MeizuTool.isMeizu()) {
            MeizuTool.hideSmartBar(getWindow().getDecorView());
        }
    }

    @Override
    public void onScrollChanged(@FloatRange(from = 0.0f, to = 1.0f) float percent) {
        // The header shows only at 0 and the service loading indicator only at exactly 1.0; every
        // percentage, including those in between, also reaches the map and the weather presenter.
        weatherPresenter.setHeaderVisible(percent == 0);
        servicePresenter.setLoadingVisible(percent == 1.0f);
        radarMapFragment.onSlideOffset(percent);
        weatherPresenter.onScroll(percent);
    }

    @Override
    public void onServiceDataLoad(EventModel eventModel) {
        // The first service data load unlocks the scrolling that initView turned off.
        shortScroller.setScrollingEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The height goes into a static field of ShortScrollerView, shared by all its instances,
        // so it outlives this activity.
        ShortScrollerView.forcedHeight = shortScroller.getHeight();
    }

}
