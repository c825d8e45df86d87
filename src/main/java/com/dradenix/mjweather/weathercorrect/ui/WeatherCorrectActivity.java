/*
 * Lets the user report the actual weather by checking one icon in a grid and submitting it,
 * together with the current condition, location and update time, through WeatherCorrectPresenter.
 * onCreate parses the caller from the intent and picks the area (the location area for PUSH,
 * otherwise the current area). initView then wires the grid, scroll view and publish button, and
 * initData binds the cached weather, which creates CorrectCallBack and PageStatusPresenter. After
 * a submit, onFeedSuccess, onFeedFail or showToast restore the button after a delay and report the
 * outcome using the shared selectedPosition, feedbackState and feedbackId. Taking a photo can pass
 * through a login screen, with cameraPending carrying that state into onResume.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.camera.PhotoActivity;
import com.dradenix.common.MJProperty;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.sfc.forecast.ShortDataResp;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.ObservableScrollView;
import com.dradenix.mjweather.me.activity.MJMVPActivity;
import com.dradenix.mjweather.weathercorrect.IWeatherCorrectView;
import com.dradenix.mjweather.weathercorrect.PageStatusPresenter;
import com.dradenix.mjweather.weathercorrect.TopWeatherCallBack;
import com.dradenix.mjweather.weathercorrect.TopWeatherPresenter;
import com.dradenix.mjweather.weathercorrect.WeatherCorrectPresenter;
import com.dradenix.mjweather.weathercorrect.WeatherCorrectServiceCallBack;
import com.dradenix.mjweather.weathercorrect.WeatherCorrectServicePresenter;
import com.dradenix.mjweather.weathercorrect.circle.CircleProgress;
import com.dradenix.mjweather.weathercorrect.circle.CircularProgressButton;
import com.dradenix.mjweather.weathercorrect.circle.OnAnimationEndListener;
import com.dradenix.mjweather.weathercorrect.model.WeatherIconModel;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.requestcore.MJException;
import com.dradenix.skinshop.util.Util;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.statistics.FunctionStat;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.weatherprovider.data.Condition;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherDataProvider;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.Result;
import com.dradenix.weatherprovider.update.WeatherUpdateListener;
import com.dradenix.weatherprovider.update.WeatherUpdater;
import com.dradenix.webview.EventJumpTool;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 天气纠错界面
 */
public class WeatherCorrectActivity extends MJMVPActivity<WeatherCorrectPresenter> implements View
        .OnClickListener, WeatherIconGridViewItemClickListener, IWeatherCorrectView, PageStatusPresenter
        .onPercentProgressClick {
    /**
     * Intent extra key written by open(); parseCaller reads the same literal "from".
     */
    public static final String FROM = "from";
    /**
     * Index of the checked grid cell, or -1 when nothing is checked; submitFeedback does nothing
     * on -1 and onFinish skips its report on -1.
     */
    private int selectedPosition = -1;
    private GridView moreGridView;
    private CircularProgressButton publishButton;
    private CircleProgress loadingView;
    private MJTitleBar titleBar;
    private CorrectCallBack correctCallBack;

    private int conditionIcon;
    private String conditionText;
    private String streetName;
    private long updateTime;
    private double latitude;
    private double longitude;
    private Weather weather;
    /**
     * Parsed once in onCreate. Its ordinal goes into report statistics, SHORT selects the compact
     * top-weather layout, and PUSH forces the location area and a weather refresh.
     */
    private CALLER caller;
    public enum CALLER {
        UNKNOWN, MAIN_PAGE, FEED_BACK, SHORT, PUSH
    }
    /**
     * Outcome of the last submit: 0 initially, 2 after success, 4 after failure; onFinish reports
     * "1" only for 2 and "2" for anything else.
     */
    private int feedbackState = 0;
    private TopWeatherPresenter topWeatherPresenter;
    private WeatherObserver weatherObserver;
    private boolean isLocationArea;
    private AreaInfo area;
    private FunctionStat functionStat;
    private PageStatusPresenter pageStatusPresenter;

    /**
     * onClick casts the adapter created here to ItemAdapter and onFinish casts it to ArrayAdapter,
     * so the presenter's adapter has to satisfy both casts.
     */
    protected void initView() {
        moreGridView = (GridView) findViewById(R.id.wig_more_view);
        moreGridView.setAdapter(getPresenter().createAdapter(this));
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.live_ObservableScrollView);
        scrollView.getView();
        scrollView.setOnScrollListener(new ObservableScrollView.OnScrollListener() {
            @Override public void onScroll(int y) {
            }

            // height is the scroll offset; when offset plus visible height reaches the content
            // height, the bottom is on screen. For example, content 2000, view 800 and offset 1200
            // give 2000 >= 2000, so the slide-to-end event fires.
            @Override public void onScrollEnd(int height) {
                if (topWeatherPresenter != null) {
                    int actionBarHeight = 0;
                    // titleBar is assigned in onCreate only after initView, so a scroll before
                    // then measures the ad against a height of 0.
                    if (titleBar != null) {
                        actionBarHeight = titleBar.getHeight();
                    }
                    topWeatherPresenter.updateAdVisibility(actionBarHeight);
                }
                if (height + scrollView.getHeight() >= scrollView
                        .getChildAt(0).getMeasuredHeight()) {
                    EventManager.getInstance().onEvent(EVENT_TAG.FEEDBACK_SLIDETOEND);
                }
            }

            @Override public void onTop() {
            }

            @Override public void onBottom() {
            }
        });

        publishButton = (CircularProgressButton) findViewById(R.id.btn_weather_feedback_publish);
        publishButton.setOnClickListener(this);
        loadingView = (CircleProgress) findViewById(R.id.wc_progress_loading);
    }


    /**
     * Stores caller.name(), for example "MAIN_PAGE", which parseCaller turns back into the enum;
     * caller must be non-null because name() is called on it.
     */
    public static void open(Context context, CALLER caller) {
        Intent intent = new Intent(context, WeatherCorrectActivity.class);
        intent.putExtra(FROM, caller.name());
        context.startActivity(intent);
    }

    @Override
    protected WeatherCorrectPresenter createPresenter() {
        return new WeatherCorrectPresenter(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the login request started by correctListener; code 123 with RESULT_OK
        // carries image paths under "result_extra_data".
        if (requestCode == 100) {
            if (AccountProvider.getInstance().isLoggedIn()) {
                // While cameraPending is set, onResume opens the camera instead, so one login does
                // not open the camera twice.
                if (!cameraPending) {
                    openCamera();
                }
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "10");
            }
        } else if (123 == requestCode) {
            if (RESULT_OK == resultCode) {
                ArrayList imagePathList = data.getParcelableArrayListExtra("result_extra_data");
                // 统计
                if (imagePathList != null && !imagePathList.isEmpty()) {
                    EventManager.getInstance().onEvent(EVENT_TAG.FEEDBACK_PICTURE_SUBMIT);
                    // The images are tied to the feedbackId of the last successful submit, which
                    // is still -1 if none has succeeded yet.
                    pageStatusPresenter.setUploadData(imagePathList, feedbackId);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The video player gets the back press first and consumes it when playing full screen;
        // otherwise the activity finishes, even if the superclass call throws (the exception is
        // only logged).
        try {
            if (handleVideoPlayback(true)) {
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
            MJLogger.logException("WeatherCorrectActivity", e);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // The publish button is the only view given this listener here; the interval check stops a
        // fast double tap from submitting twice.
        if (Util.isClickIntervalPassed()) {
            submitFeedback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must be known before the area is chosen, because PUSH switches to the
        // location area.
        caller = parseCaller();
        functionStat = FunctionStat.getInstance();
        functionStat.setFunctionTime9Enabled(true);
        setContentView(R.layout.activity_weather_correct_and_detail);
        // For PUSH, a network refresh is started as well; when it succeeds it binds the weather
        // again through bindWeatherDetail in non-compact mode.
        if (caller == CALLER.PUSH) {
            isLocationArea = true;
            area = MJAreaManager.getLocationArea();
            refreshWeather(area);
        } else {
            area = MJAreaManager.getCurrentArea();
            if (area != null) {
                isLocationArea = area.isLocation;
            }
        }
        initView();
        initData();
        titleBar = (MJTitleBar) findViewById(R.id.wc_title_bar);
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.share_selector) {
            @Override
            public void onClick(View v) {
                getPresenter().shareWeatherCorrect(WeatherCorrectActivity.this);
            }
        });
        EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_CONDITION_SHOW);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the enable call in onCreate so the timing flag stays on only while this
        // screen exists.
        functionStat.setFunctionTime9Enabled(false);
    }

    @Override
    public void onFeedFail() {
        // Waits one second, then shows the failure toast, sets feedbackState to 4 before onFinish
        // so the report says "2", and swaps the loading view back for the publish button.
        publishButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastTool.showStringRes(R.string.weather_update_fail);
                feedbackState = 4;
                onFinish();
                pageStatusPresenter.notifyLoadStart();
                loadingView.setVisibility(View.INVISIBLE);
                publishButton.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /**
     * Id returned by the server for the last successful submit; -1 until then. Photos uploaded
     * later are attached to it.
     */
    private long feedbackId = -1;

    @Override
    public void onFeedSuccess(final long feedbackId) {
        // The presenter reset and the id are applied at once; only the UI update waits one second.
        getPresenter().reset();
        WeatherCorrectActivity.this.feedbackId = feedbackId;
        publishButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                // finishWithPublishEvent ends in onFinish, which reads feedbackState, so it must
                // be 2 first for the report to say success ("1").
                feedbackState = 2;
                finishWithPublishEvent();
                pageStatusPresenter.notifyLoadEnd();
                loadingView.setVisibility(View.INVISIBLE);
                publishButton.setVisibility(View.VISIBLE);

                pageStatusPresenter.notifyCorrectPanel();


            }
        }, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Set by the VIP login event; onResume then loads the ad once more and clears the flag.
     */
    private boolean vipRefreshPending = false;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenMemberSuccessEvent(final VipUserLoginEvent event) {
        MJLogger.info("vipdebug", "        实况详情111111 vip ");
        if (topWeatherPresenter != null) {
            topWeatherPresenter.loadAd();
        }
        vipRefreshPending = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each step here is undone in onResume: the ad is shown again if on screen, video playback
        // resumes and a new weather observer is registered.
        if (topWeatherPresenter != null) {
            topWeatherPresenter.setAdVisible(false);
        }
        JCVideoPlayer.releaseAllVideos();
        clearSensorListener();
        unregisterWeatherObserver();
        if (correctCallBack != null) {
            correctCallBack.clearAnimations();
        }
    }

    @Override
    public void onPerCentClick(int childIndex) {
        // When hasCorrectPermission() is true the tap is ignored. Otherwise the tapped percentage
        // entry is mapped to a grid position and handled exactly as a tap on that grid cell.
        if (pageStatusPresenter.hasCorrectPermission()) {
            return;

        }
        EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_CHAT_CLICK, String.valueOf(childIndex));
        int position = getPresenter().getOptionName(childIndex);
        // getChildAt only covers the cells currently attached to the GridView, so positions
        // outside 0..childCount-1 are dropped.
        if (position < moreGridView.getChildCount() && position >= 0) {
            onClick(position, (WeatherCorrectIconView) moreGridView.getChildAt(position));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // One extra ad load after a VIP login, after which the flag is cleared whether or not a
        // presenter existed.
        if(vipRefreshPending){
            if(topWeatherPresenter!=null){
                topWeatherPresenter.loadAd();
            }
        }
        vipRefreshPending = false;
        if (topWeatherPresenter != null) {
            int actionBarHeight = 0;
            if (titleBar != null) {
                actionBarHeight = titleBar.getHeight();
            }
            // The ad is marked visible only if it lies below the title bar on screen; onPause
            // always marks it hidden.
            if (topWeatherPresenter.isAdVisibleOnScreen(actionBarHeight)) {
                topWeatherPresenter.setAdVisible(true);
            }
        }
        handleVideoPlayback(false);
        // A new observer is created on every resume; onPause unregisters the current one.
        registerWeatherObserver();
        // cameraPending covers returning from the login screen. While the flag is set, onResume
        // opens the camera and onActivityResult does not. Since onResume clears the
        // flag, it reports the login outcome only once.
        if (cameraPending) {
            cameraPending = false;
            if (AccountProvider.getInstance().isLoggedIn()) {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_CAMERA_LOGINbACK, String.valueOf(1));
                openCamera();
            } else {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_CAMERA_LOGINbACK, String.valueOf(2));
            }

        }

    }

    private boolean cameraPending;


    /**
     * Without the CAMERA permission, this only shows the request dialog with request code 2000 and
     * takes no photo; with it, PhotoActivity is started.
     */
    public void openCamera() {
        if (!EasyPermissions.hasPermissions(WeatherCorrectActivity.this,
                "android.permission.CAMERA")) {
            EasyPermissions.requestPermissionsWithDefaultDialog(WeatherCorrectActivity.this,
                    getString(R.string.camera_permission_content),
                    2000, "android.permission.CAMERA");
        } else {
            PhotoActivity.takePhoto(WeatherCorrectActivity.this, 1);
        }
    }

    @Override
    public void showLoading(String loadingString, long minLoading) {
        // Both arguments are ignored. The button runs its progress animation, and when that ends
        // it is hidden and the spinner takes its place until a result handler swaps them back.
        publishButton.startProgress();
        publishButton.setProgressStateListener(new OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                publishButton.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startLoading();
            }
        });
    }

    @Override
    public void showToast(final MJException ex) {
        // Waits two seconds, then picks the toast by error code: 1001 or 1002 give network
        // unavailable, 600 to 602 give update failed, and any other code gives the generic network
        // error. For example, code 601 shows weather_update_fail. The rest matches onFeedFail.
        moreGridView.postDelayed(new Runnable() {
            @SuppressLint("SwitchIntDef")
            @Override
            public void run() {
                switch (ex.getCode()) {
                    case 1001:
                    case 1002:
                        ToastTool.showStringRes(R.string.network_unaviable);
                        break;
                    case 600:
                    case 601:
                    case 602:
                        ToastTool.showStringRes(R.string.weather_update_fail);
                        break;
                    default:
                        ToastTool.showStringRes(R.string.network_exception);
                        break;
                }
                feedbackState = 4;
                onFinish();
                pageStatusPresenter.notifyLoadStart();
                loadingView.setVisibility(View.INVISIBLE);
                publishButton.setVisibility(View.VISIBLE);
            }
        }, 2000);
    }

    /**
     * Single-choice toggle. Tapping the checked cell unchecks it and disables editing and
     * publishing; tapping another valid cell checks it and moves the selection there. Invalid
     * unchecked cells are ignored.
     */
    @Override
    public void onClick(int position, View view) {
        if (view instanceof WeatherCorrectIconView && moreGridView != null) {
            ItemAdapter itemAdapter = (ItemAdapter) moreGridView.getAdapter();
            WeatherCorrectIconView weatherCorrectIconView = (WeatherCorrectIconView) view;
            // 已勾选，点击后取消
            if (weatherCorrectIconView.isChecked()) {
                weatherCorrectIconView.setCheckedAnimated(false);
                selectedPosition = -1;
                itemAdapter.getItem(position).selected = false;
                itemAdapter.setEditable(false);
                itemAdapter.notifyDataSetChanged();
                //提交按钮
                if (publishButton != null) {
                    publishButton.setPublished(false);
                }
            }
            //未勾选，选中
            else if (weatherCorrectIconView.isValid()) {
                weatherCorrectIconView.setCheckedAnimated(true);
                //之前没有选中，记录当前的选中点击
                if (selectedPosition == -1) {
                    selectedPosition = position;
                }
                //之前选中的不是当前的点击的，改变之前选中的，记录现在选中的
                if (selectedPosition != position) {
                    itemAdapter.getItem(selectedPosition).selected = false;
                    selectedPosition = position;
                }
                itemAdapter.getItem(position).selected = true;
                itemAdapter.setEditable(true);
                itemAdapter.notifyDataSetChanged();
                //提交按钮
                if (publishButton != null) {
                    publishButton.setPublished(true);
                }
                // The statistics value is the presenter's description resource for the chosen
                // cell, the same value that is sent as the icon type on submit.
                int icon = getPresenter().getDescResource(position);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_CHOOSEWEATHER, String.valueOf(icon));
            }
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private void clearSensorListener() {
        if (!isLocationArea) {
            return;
        }
        if (sensorListener != null) {
            sensorListener = null;
        }
    }

    private SensorEventListener sensorListener;

    /**
     * With back set to true, returns whether the video player consumed the back press; with false,
     * resumes playback and returns false.
     */
    private boolean handleVideoPlayback(boolean back) {
        if (back) {
            if (JCVideoPlayer.backPress()) {
                return true;
            }
        } else {
            JCVideoPlayer.goOnPlayOnResume();
        }
        return false;
    }
    // 监听天气数据是否更新
    private class WeatherObserver extends ContentObserver {
        public WeatherObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Weather tempWeather = WeatherProvider.getInstance().getWeather(area);
            if (tempWeather != null) {
                topWeatherPresenter.bindWeather(area, tempWeather);
            }
        }
    }

    /**
     * Looks up an operation event for this city on the publish region. If one exists with a
     * nonzero link type, it jumps to its target (a type 1 link with a non-empty target gets report
     * parameters), logs two events and posts finish so the activity closes after the jump is
     * dispatched. onFinish reports the submit in every case.
     */
    private void finishWithPublishEvent() {
        int cityId = area.cityId;
        OperationEvent operationEvent = OperationEventManager.getInstance().findEvent
                (new OperationEventPosition(cityId, OperationEventPage.P_WEATHER_CORRECT,
                        OperationEventRegion.R_WEATHER_CORRECT_PUBLISH));
        if (operationEvent != null) {
            int type = operationEvent.linkType;
            if (type != 0) {
                String url = operationEvent.linkParam;
                if (type == 1 && !TextUtils.isEmpty(operationEvent.linkParam)) {
                    url = appendReportParams(operationEvent.linkParam);
                }
                EventJumpTool.dispatchEvent(operationEvent.linkType, operationEvent.linkSubType, url);
                // The ordinal follows enum order: UNKNOWN 0, MAIN_PAGE 1, FEED_BACK 2, SHORT 3,
                // PUSH 4.
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.WEATHER_REPORT_OK_LOAD_H5, String.valueOf(caller.ordinal()), EventParams.getProperty(operationEvent.entranceId));
                EventManager.getInstance().onEvent(EVENT_TAG.FEEDBACK_LOCATION_ACTIVITY_SHOW);
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }
        onFinish();
    }

    /**
     * Marks any cached weather for a forced update, then starts a network update. Only success is
     * handled, by rebinding the weather; location updates and failures are ignored.
     */
    private void refreshWeather(final AreaInfo checkedCity) {
        Weather weatherBeforeRefresh = WeatherProvider.getInstance().getWeather(checkedCity);
        if (weatherBeforeRefresh != null) {
            weatherBeforeRefresh.setForceUpdate(true);
        }

        new WeatherUpdater().updateWeather(checkedCity, new WeatherUpdateListener() {
            @Override
            public void onLocationUpdated(AreaInfo areaInfo, MJLocation location) {

            }

            @Override
            public void onWeatherUpdated(AreaInfo areaInfo, Weather weather) {
                bindWeatherDetail(false, weather);
            }

            @Override
            public void onUpdateFailed(AreaInfo areaInfo, Result e) {

            }
        });
    }

    // 返回 true 表示天气数据为空，无法纠错
    private boolean bindWeatherDetail(boolean isCompact, Weather weather) {
        // Each successful call replaces correctCallBack and pageStatusPresenter with new instances
        // built from the fresh condition icon, and reloads the percentage data.
        boolean tempWeatherDetail = false;
        if (weather != null && weather.mDetail != null) {
            Condition condition = weather.mDetail.mCondition;
            conditionIcon = condition.mIcon;
            conditionText = condition.mCondition;
            streetName = weather.mDetail.mStreetName;
            updateTime = weather.mUpdatetime;
            topWeatherPresenter.bindWeather(area, weather);

            correctCallBack = new CorrectCallBack(rootView, isLocationArea, isCompact, correctListener);
            // area.cityId is read here, so area must be non-null whenever weather is present.
            pageStatusPresenter = new PageStatusPresenter(correctCallBack, isLocationArea, area.cityId, conditionIcon, this);
            pageStatusPresenter.setPercentProgressClickListener(this);
            pageStatusPresenter.loadPercentData(false);
        } else {// weatherDetail 是空的，无法纠错
            MJLogger.error("WeatherCorrectActivity", "open correct fail by weather null");
            tempWeatherDetail = true;
        }
        return tempWeatherDetail;
    }

    private View rootView;

    /**
     * topWeatherPresenter is created before bindWeatherDetail because binding uses it. Latitude
     * and longitude stay 0 when no history location exists. If no weather can be bound, the
     * service image is never loaded.
     */
    private void initData() {
        checkLocationPermission();
        rootView = findViewById(R.id.wc_root_view);
        TopWeatherCallBack topWeatherCallBack = new TopWeatherCallBack(rootView, caller == CALLER.SHORT);
        topWeatherPresenter = new TopWeatherPresenter(topWeatherCallBack);
        // 获取历史定位
        MJLocation amapLocation = HistoryLocationHelper.getHistoryLocation(this, MJLocationSource.AMAP_LOCATION);
        if (amapLocation != null) {
            latitude = amapLocation.getLatitude();
            longitude = amapLocation.getLongitude();
        }
        weather = WeatherProvider.getInstance().getWeather(area);
        boolean bindWeatherFail = bindWeatherDetail(caller == CALLER.SHORT, weather);
        if (bindWeatherFail) {
            return;
        }

        ImageView serviceImageView = (ImageView) findViewById(R.id.wc_service);

        WeatherCorrectServiceCallBack serviceCallBack = new WeatherCorrectServiceCallBack(this, serviceImageView,
                isLocationArea);
        WeatherCorrectServicePresenter servicePresenter = new WeatherCorrectServicePresenter(serviceCallBack,
                isLocationArea,
                area);
        serviceCallBack.setPresenter(servicePresenter);
        servicePresenter.loadService();
    }

    /**
     * A logged-in user gets the camera right away. Otherwise cameraPending is set and login starts
     * with request code 100; onResume then opens the camera if the login succeeded.
     */
    private CorrectCallBack.CorrectListener correctListener = new CorrectCallBack.CorrectListener() {
        @Override
        public void onCameraClick() {
            if (AccountProvider.getInstance().isLoggedIn()) {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_CAMERA_CLICK, String.valueOf(1));
                openCamera();
            } else {
                cameraPending = true;
                AccountProvider.getInstance().startLoginActivityForResult(WeatherCorrectActivity.this, 100);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_CAMERA_CLICK, String.valueOf(0));
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "10");
            }
        }
    };

    /**
     * Example: "page" becomes "page?report=1" and "page?a=b" becomes "page?a=b&report=1". A
     * non-empty user id and sns id are then appended with "&".
     */
    private String appendReportParams(String url) {
        if (url.contains("?")) {
            url = url + "&report=1";
        } else {
            url = url + "?report=1";
        }
        if (!TextUtils.isEmpty(MJProperty.getUserId())) {
            url += "&userid=" + MJProperty.getUserId();
        }
        if (!TextUtils.isEmpty(MJProperty.getSnsId())) {
            url += "&snsid=" + MJProperty.getSnsId();
        }
        return url;
    }

    private void checkLocationPermission() {
        if (!isLocationArea) {
            return;
        }
    }

    /**
     * Reports the selected model's weatherId with "1" for success or "2" otherwise, and skips the
     * report when nothing is checked; any exception, including a failed cast, is logged instead of
     * thrown.
     */
    private void onFinish() {
        try {
            ArrayAdapter correctAdapter = (ArrayAdapter) moreGridView.getAdapter();
            if (selectedPosition != -1) {
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.WEATHER_REPORT_OK_CLICK, String.valueOf(caller.ordinal()),
                        EventParams.getProperty(
                                String.valueOf(((WeatherIconModel) correctAdapter.getItem(selectedPosition)).weatherId),
                                feedbackState == 2 ? "1" : "2"));
            }
        } catch (Exception e) {
            MJLogger.logException("WeatherCorrectActivity", e);
        }
    }

    /**
     * Watches the weather URI for this package and city, including descendant URIs (true), so
     * updates to related rows also trigger onChange.
     */
    private void registerWeatherObserver() {
        if (area != null) {
            weatherObserver = new WeatherObserver(new Handler());
            MJApplication.sContext.getContentResolver().registerContentObserver
                    (WeatherDataProvider.getWeatherUri(getPackageName(), area.cityId), true, weatherObserver);
            MJLogger.debug("WeatherCorrectActivity", "registerObserver in Main");
        }
    }

    private void unregisterWeatherObserver() {
        if (weatherObserver != null) {
            MJApplication.sContext.getContentResolver().unregisterContentObserver(weatherObserver);
            MJLogger.debug("WeatherCorrectActivity", "unregisterObserver in Main");
        }
    }

    /**
     * The value is upper-cased before valueOf, so "push" maps to PUSH. A missing value, or one
     * that matches no constant, gives UNKNOWN.
     */
    private CALLER parseCaller() {
        String fromStr = getIntent().getStringExtra("from");
        CALLER from;
        if (fromStr == null) {
            from = CALLER.UNKNOWN;
        } else {
            try {
                from = CALLER.valueOf(fromStr.toUpperCase());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                from = CALLER.UNKNOWN;
            }
        }
        return from;
    }

    /**
     * Returns silently when nothing is checked and shows a toast when offline. The short-forecast
     * text is sent only when the cached weather has short data; otherwise it is null.
     */
    private void submitFeedback() {
        if (selectedPosition == -1) {
            return;
        }
        String shortContent = null;
        if (!DeviceTool.isNetworkAvailable()) {
            ToastTool.showStringRes(R.string.network_unaviable);
            return;
        }

        if (weather != null && weather.mDetail != null && weather.mDetail.mShortData != null) {
            ShortDataResp.RadarData shortData = weather.mDetail.mShortData;
            shortContent = shortData.content;
        }

        // Sends the current condition next to the user's chosen icon type and label, with the
        // history coordinates and the weather update time.
        getPresenter().submitCorrect(area.cityId, conditionIcon, conditionText,
                getSelectedIconType(), getSelectedIconLabel(), streetName, latitude, longitude, updateTime,
                shortContent);
        EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_SUBMIT, getCallerCode());
    }

    /**
     * Maps the checked grid position to the presenter's description resource; callers must ensure
     * selectedPosition is not -1.
     */
    private int getSelectedIconType() {
        return getPresenter().getDescResource(selectedPosition);
    }

    @NonNull
    private String getSelectedIconLabel() {
        return getString(getPresenter().getIconResource(selectedPosition));
    }

    /**
     * Returns "0" for MAIN_PAGE and an empty string for every other caller.
     */
    private String getCallerCode() {
        switch (caller) {
            case MAIN_PAGE:
                return "0";
            default:
                return "";
        }
    }
}
