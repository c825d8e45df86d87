/*
 * Displays the current weather alerts and lets the user share them as an image. A normal entry
 * shows the presenter's cached alert list right away. A push entry ("where" = "push") instead
 * refreshes weather for the pushed city id. It then keeps the list only if the pushed icon still
 * matches an unexpired alert; otherwise it shows an expired notice. WeatherAlertPresenter delivers
 * its results through WeatherAlertCallbackImpl. The alerts, cityId and pushIcon fields are shared
 * by the loading, validation and sharing paths. Sharing renders the title and every list item into
 * one bitmap on an IO thread and reports the outcome to MJThirdShareManager.
 */
package com.dradenix.mjweather.alert;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJActivity;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.forum.common.ToastUtil;
import com.dradenix.http.snsforum.entity.PhotoAlertResult;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.helper.UIHelper;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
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
import com.dradenix.statistics.EventParams;
import com.dradenix.statistics.FunctionStat;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.log.UserLog;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;
import com.dradenix.weatherprovider.data.AlertList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.update.Result;
import com.dradenix.dorsaren.MJSceneManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Router
public class WeatherAlertActivity extends MJActivity {

    private MJMultipleStatusLayout statusLayout;
    private ImageView backgroundView;
    private MJTitleBar titleBar;
    private FunctionStat functionStat;
    /**
     * Latest alert list shown or checked; the share button and shareAlertImage both require it to
     * be non-empty.
     */
    private List<AlertList.Alert> alerts;
    private ListView listView;
    private TextView refreshText;
    private TextView warnText;
    private RelativeLayout noDataLayout;
    /**
     * Set from the current area in initData or from the push extra "cityid"; requestAlertData
     * needs it to be a decimal integer string.
     */
    private String cityId;
    /**
     * Set only on push entry. updatePushOpenView matches it against each alert's icon, so it stays
     * null on a normal entry.
     */
    private String pushIcon;
    private WeatherAlertListAdapter adapter;
    private MJThirdShareManager shareManager;
    /**
     * Intent extra key holding a CALLER ordinal, read in onCreate.
     */
    public static final String sCaller = "caller";
    private MJTitleBar.ActionIcon shareIcon = null;
    private WeatherAlertPresenter presenter;

    /**
     * Receives presenter results and routes them to the list, the error views or the expired
     * notice.
     */
    private class WeatherAlertCallbackImpl implements WeatherAlertPresenter.WeatherAlertCallback {

        @Override
        public void showWeather(Weather weather) {
            UserLog.userInfo("WeatherAlertActivity", "request onWeatherUpdateSuccess");
            updatePushOpenView(weather);
        }

        @Override
        public void onPhotoAlertLoaded(final PhotoAlertResult photoAlert) {
            // The adapter is refreshed only when show_flag is 1. runOnUiThread keeps the UI update
            // on the main thread whatever thread delivers the callback.
            if (photoAlert.show_flag == 1) {
                //只有show_flag是1时候才刷新适配器
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //刷新替换预警UI
                        adapter.showPhotoAlert(photoAlert);
                    }
                });
            }
        }

        @Override
        public void onWeatherUpdateFailed(Result result) {
            UserLog.userInfo("WeatherAlertActivity", "request onWeatherUpdateFailure : result.errCode = " + result.code);
            int code = result.code;
            // Code 15 shows an error view whose click retries the same city. Code 12 shows the
            // no-network view, whose click closes the screen. Any other code falls through to the
            // expired notice.
            if (code == 15) {
                statusLayout.showErrorListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestAlertData(cityId);
                    }
                });
            } else if (code == 12) {
                //网络中断
                setStatusBackListener();
            } else {
                showInvalidAlert();
            }
        }
    }


    private void initShareManager() {
        shareManager = new MJThirdShareManager(this, null);
    }

    /**
     * 加载动态背景图
     */
    private void loadBackground(ImageView view) {
        // Uses the scene's blurred background and falls back to a bundled blur drawable if loading
        // fails.
        RequestCreator creator = Picasso.with(this).load(MJSceneManager.getInstance().getBlurBackground());
        creator.error(R.drawable.fake_scene_preview_blur);
        creator.into(view);
    }

    /**
     * 构建分享配置
     *
     * @return 生成分享参数
     */
    private ShareContentConfig buildShareConfig() {

        String shareContent = presenter.buildShareText(this.alerts);

        //分享标题：主题, 分享内容：主体+#+*预警详情，所以需要拆分出 标题和内容
        String[] contents = {"", ""};
        // Example: "Rainstorm￥#details" splits into {"Rainstorm", "details"}, so the brief is
        // "Rainstorm". Text without the separator keeps {"", ""} and gives an empty brief.
        if (!TextUtils.isEmpty(shareContent) && shareContent.contains("￥#")) {
            contents = shareContent.split("￥#");
        }
        String titleBrief = contents[0];

        // imageUrl
        String imageUrl = FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").getAbsolutePath() + "/picture_weather_alert.png";

        // 分享的配置
        String title = getString(com.dradenix.mjweather.R.string.weather_alert_share_title);
        ShareContentConfig.Builder contentConfigBuilder = new ShareContentConfig.Builder(title, titleBrief);
        contentConfigBuilder.localImagePath(imageUrl);
        // For the WeChat friend channel the content is shared as a picture rather than as a link.
        contentConfigBuilder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        // 生成分享图片
        shareAlertImage(imageUrl);
        return contentConfigBuilder.build();
    }

    /**
     * 将预警空丢数据显示逻辑放入到方法中
     */
    private void showInvalidAlert() {
        // Reuses the refresh button as a back button that finishes the screen. It also removes the
        // title bar actions, including the share icon.
        UserLog.userInfo("WeatherAlertActivity", "showInvalideAlert : areaInfo = " + cityId + " , pushIcon=" + pushIcon);
        EventManager.getInstance().onEvent(EVENT_TAG.ALARM_EXPIRED_SHOW);
        // 失效显示
        noDataLayout.setVisibility(View.VISIBLE);
        warnText.setText(R.string.alert_out_time_back);
        refreshText.setText(R.string.back);
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //隐藏title bar上的分享按钮
        titleBar.hideActions();
    }

    private void showAlertList(List<AlertList.Alert> list) {
        // An empty or null list never reaches the adapter; it is treated as expired.
        if (list == null || list.isEmpty()) {
            UserLog.userInfo("WeatherAlertActivity", "showListData list = " + list);
            showInvalidAlert();
            return;
        }
        UserLog.userInfo("WeatherAlertActivity", "showListData data = " + list);
        // A single alert has nothing to separate, so the divider is removed.
        if (list.size() < 2) {
            listView.setDivider(null);
        }
        adapter.setAlerts(list);
        listView.setAdapter(adapter);
        EventManager.getInstance().onEvent(EVENT_TAG.ALARM_SUCCESS_SHOW);
        noDataLayout.setVisibility(View.GONE);

        // Requested only after a non-empty list is shown; onPhotoAlertLoaded may then swap in the
        // photo alert UI.
        presenter.requestPhotoAlert();
    }

    /**
     * 设置断网状态页面
     */
    private void setStatusBackListener() {
        statusLayout.showNoNetworkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void updatePushOpenView(Weather weather) {
        // The content view is shown first; showInvalidAlert may then make the no-data layout
        // visible on top of it.
        statusLayout.showContentView();
        if (weather != null && weather.mDetail != null && weather.mDetail.mAlertList != null) {
            this.alerts = weather.mDetail.mAlertList.mAlert;
            boolean isValid = false;
            if (this.alerts != null && !this.alerts.isEmpty()) {
                UserLog.userInfo("WeatherAlertActivity", "updatePushOpenView alert.size = " + alerts.size());
                for (AlertList.Alert alert : alerts) {
                    if (!TextUtils.isEmpty(alert.mIcon)) {
                        UserLog.userInfo("WeatherAlertActivity", "updatePushOpenView alert.mIcon = " +
                                alert.mIcon + ", pushIcon = " + pushIcon);
                    }
                    // An alert counts only if its icon is non-empty, equals pushIcon and its
                    // relive time in milliseconds is still in the future. For example, now +
                    // 3600000 qualifies, while a past time does not. When a match is found, the
                    // whole list is shown, not just the matching alert.
                    if (!TextUtils.isEmpty(alert.mIcon) && alert.mIcon.equals(pushIcon) && (alert.mReliveTime - System.currentTimeMillis() > 0)) {
                        isValid = true;
                        break;
                    }
                }
            }
            UserLog.userInfo("WeatherAlertActivity", "updatePushOpenView isValid = " + isValid + ", alerts = " + alerts + " , pushIcon = " + pushIcon);
            if (isValid) {
                showAlertList(alerts);
                return;
            }
        }
        UserLog.userInfo("WeatherAlertActivity", "updatePushOpenView weather .. ");
        //没达到显示条件，显示为无效。
        showInvalidAlert();
    }

    /**
     * Non-push path: it shows the presenter's already held list without any network request.
     */
    private void initData() {
        AreaInfo currentArea = MJAreaManager.getCurrentArea();
        if (currentArea != null) {
            cityId = String.valueOf(currentArea.cityId);
        }

        alerts = presenter.getAlertList();
        showAlertList(alerts);
    }

    @SuppressLint("NewApi")
    private void initView() {
        backgroundView = (ImageView) findViewById(R.id.iv_weather_alert_bg);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata);
        refreshText = (TextView) findViewById(R.id.tv_click_refresh);
        warnText = (TextView) findViewById(R.id.tv_alert_warn);
        loadBackground(backgroundView);


        titleBar = (MJTitleBar) findViewById(R.id.weather_alert_title_bar);
        listView = (ListView) findViewById(R.id.lv_alerts);

        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);

        //初始化分享功能图标
        shareIcon = new MJTitleBar.ActionIcon(R.drawable.share_selector) {
            @Override
            public void onClick(View v) {
                if (alerts != null && !alerts.isEmpty()) {
                    shareAlert();
                }
            }
        };

        //加载定位图标
        AreaInfo ai = MJAreaManager.getCurrentArea();
        // A located area gets the location title from UIHelper; a saved city shows its name
        // without title drawables. With no current area the title is left unchanged.
        if (ai != null) {
            if (ai.isLocation) {
                String locString = UIHelper.getLocationName(this);
                UIHelper.setLocationTitle(titleBar, locString);
            } else {
                titleBar.setTitleText(ai.cityName);
                titleBar.clearTitleDrawables();
            }
        }

        //添加分享按钮
        titleBar.addAction(shareIcon);
    }

    /**
     * Emptiness is checked on the cityId field while the parameter is parsed; every call shown
     * passes the field.
     */
    private void requestAlertData(String city) {
        UserLog.userInfo("WeatherAlertActivity", "checkAlertData  requestWeatherAlertData : areaInfo=" + cityId);
        if (TextUtils.isEmpty(cityId)) {
            // 城市id为空时显示失效提示
            showInvalidAlert();
            return;
        }
        int cityId = Integer.parseInt(city);
        // A saved city is used directly. Otherwise the location area is accepted only if its city
        // id equals the requested one, else the alert is treated as expired.
        AreaInfo dbArea = MJAreaManager.getAreaByCityId(cityId);
        if (dbArea == null) {
            dbArea = MJAreaManager.getLocationArea();
            if (dbArea == null || dbArea.cityId != cityId) {
                showInvalidAlert();
                return;
            }
        }
        // Shows the loading view while the presenter refreshes. The outcome arrives via
        // showWeather or onWeatherUpdateFailed.
        statusLayout.showLoadingView();
        presenter.refreshWeather(dbArea);
    }

    /**
     * View capture runs on the calling UI thread; composing and saving run on an IO thread. Every
     * exit calls prepareSuccess exactly once.
     */
    private void shareAlertImage(final String imageName) {
        if (alerts == null || alerts.isEmpty()) {
            shareManager.prepareSuccess(false);
            return;
        }
        final List<Bitmap> alertContents = new ArrayList<Bitmap>();
        final int screenWidth = DeviceTool.getScreenWidth();
        // title bar height
        final int screenTitleBarHeight = getResources()
                .getDimensionPixelSize(R.dimen.main_title_bar_height);
        // A height of 0 means there is no adapter or no items, so there is nothing to draw and
        // sharing is reported as failed.
        final int listViewHeight = getListViewHeight(listView);
        if (listViewHeight == 0) {
            shareManager.prepareSuccess(false);
            return;
        }

        // 添加预警标题
        View alertTitle = View.inflate(getApplicationContext(), R.layout.activity_weather_alert_share_image, null);
        TextView tv_weather_share_title = (TextView) alertTitle.findViewById(R.id.weather_share_title);
        tv_weather_share_title.layout(0, 0, screenWidth, screenTitleBarHeight);
        tv_weather_share_title.setDrawingCacheEnabled(false);
        tv_weather_share_title.setDrawingCacheEnabled(true);
        tv_weather_share_title.buildDrawingCache();
        final Bitmap titleBitmap = tv_weather_share_title.getDrawingCache();
        // add alert content
        WeatherAlertListAdapter adapter = (WeatherAlertListAdapter) listView.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each item is bound afresh and measured at the list's width with unbounded
                // height, so items scrolled off screen are captured at full height too.
                View view = adapter.bindItemView(i, null, true);
                view.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                Bitmap bitmap = ShareImageManager.captureView(view, 0, 0, true);

                // One failed capture aborts the whole share rather than producing an image with a
                // gap.
                if (bitmap != null) {
                    alertContents.add(bitmap);
                } else {
                    shareManager.prepareSuccess(false);
                    return;
                }
            }
        }
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                // Canvas height is title bar height + 30 + summed item heights, for example 144 +
                // 30 + 1200 = 1374 px. The title is drawn dpToPx(30) from the top. Items stack
                // from 174, so heights 400 and 500 land at 174 and 574.
                final int padding = 30;
                Bitmap shareBitmap = Bitmap.createBitmap(screenWidth, screenTitleBarHeight + padding + listViewHeight,
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(shareBitmap);
                canvas.drawBitmap(titleBitmap, 0, DeviceTool.dpToPx(padding), null);
                int top = 0;
                for (int i = 0; i < alertContents.size(); i++) {
                    Bitmap alertBitmap = alertContents.get(i);
                    canvas.drawBitmap(alertBitmap, 0, screenTitleBarHeight + padding + top, null);
                    top += alertBitmap.getHeight();
                }
                canvas.save();
                canvas.restore();
                // Combines the composed picture with the blurred scene background and saves it
                // under imageName, the path given in the share config.
                ShareImageControl control = new ShareImageControl(shareBitmap, MJSceneManager.getInstance().getBlurBackground(), false, imageName);
                boolean isSucc = ShareImageManager.saveShareImage(WeatherAlertActivity.this, control);
                // Runs on the IO thread, so the share manager learns the result from there.
                shareManager.prepareSuccess(isSucc);
            }
        }, ThreadType.IO_THREAD);
    }

    /**
     * Building the config also starts the image rendering, so doShare runs while the image may
     * still be in progress.
     */
    private void shareAlert() {
        ShareContentConfig shareConfig = buildShareConfig();
        if (shareConfig != null) {
            shareManager.doShare(ShareFromType.WeatherAlertAct, shareConfig, true);
        } else {
            ToastUtil.showToastWithDuration(WeatherAlertActivity.this, R.string.share_content_failed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sums the measured heights of freshly bound item views, each measured against the activity's
     * listView width. An item whose measuring throws is skipped, and a missing adapter yields 0.
     */
    public int getListViewHeight(ListView listView) {
        WeatherAlertListAdapter listAdapter = (WeatherAlertListAdapter) listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.bindItemView(i, null, true);
            if (view != null) {
                try {
                    // 重新计算listview每一项高度
                    view.measure(View.MeasureSpec.makeMeasureSpec(this.listView.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                    totalHeight += view.getMeasuredHeight();
                } catch (Exception e) {
                    MJLogger.info("WeatherAlertActivity", "get listview item height error");
                }
            }
        }

        return totalHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_alert);
        presenter = new WeatherAlertPresenter(new WeatherAlertCallbackImpl());
        functionStat = FunctionStat.getInstance();
        functionStat.setFunctionTime6Enabled(true);
        Intent intent = getIntent();
        // Defaults to MAIN when there is no intent or no caller extra; a push entry overrides it
        // with PUSH.
        int iLauncherType = CALLER.MAIN.ordinal();
        boolean isWeatherAlert = false;
        initView();
        if (intent != null) {
            iLauncherType = intent.getIntExtra(sCaller, CALLER.MAIN.ordinal());
            String where = intent.getStringExtra("where");
            // Push entry reads icon and city from the extras and logs the push open. With msgtype
            // present, extra event properties are attached.
            if(!TextUtils.isEmpty(where) && "push".equals(where)) {
                isWeatherAlert = true;
                iLauncherType = CALLER.PUSH.ordinal();
                String msgType = intent.getStringExtra("msgtype");
                pushIcon = intent.getStringExtra("alert_icon");
                cityId = intent.getStringExtra("cityid");
                UserLog.userInfo("WeatherAlertActivity", "alert push : pushIcon=" + pushIcon + ", areaInfo=" + cityId + ", msgtype=" + msgType);
                if (!TextUtils.isEmpty(msgType)) {
                    JSONObject extra = EventParams.getProperty(msgType);
                    EventManager.getInstance().onEventWithProperty(EVENT_TAG.PUSH_OPEN_SUCCESS, PushType.WEATHER_ALERT.getTag(), extra);
                } else {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.PUSH_OPEN_SUCCESS, PushType.WEATHER_ALERT.getTag());
                }

                // Offline push entries go straight to the no-network view, whose click closes the
                // screen, instead of requesting data.
                if (DeviceTool.isNetworkAvailable()) {
                    requestAlertData(cityId);
                } else {
                    setStatusBackListener();
                }
            }
        }
        // 如果是PUSH进入会刷新天气数据
        adapter = new WeatherAlertListAdapter(getApplicationContext(), cityId);
        // Push entries wait for the refresh callback; only other entries fill the list
        // immediately.
        if (!isWeatherAlert) {
            initData();
        }
        initShareManager();

        // The sCaller extra must be a valid ordinal (0 or 1), otherwise the array lookup throws.
        // The event sends the code, so PUSH (ordinal 1) is reported as 2.
        CALLER launcherType = CALLER.values()[iLauncherType];
        EventManager.getInstance().onEventWithValue(EVENT_TAG.WEATHER_DISASTER_DETAIL_SHOW, String.valueOf(launcherType.getCode()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turns off the flag that onCreate enabled, so it is set only while this screen exists.
        functionStat.setFunctionTime6Enabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示的入口
     *
     */
    public enum CALLER {
        /**
         * Each caller carries a reporting code separate from its ordinal: MAIN is 1 and PUSH is 2.
         */
        MAIN(1),
        /**
         * 显示来自推送入口
         */
        PUSH(2);

        private int code = 1;

        private CALLER(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

}
