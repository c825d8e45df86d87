/*
 * Hosts a web page inside the app: it works out a URL from the launch intent, loads it in a
 * BridgeWebView, and rebuilds the title bar (share or shop action, colors, close button, cover or
 * hidden mode) from flags in each URL that starts or finishes loading. onCreate only sets up
 * fields and posts a message to pendingHandler, so binding the views, reading the intent and
 * setting the title all run on the next main-loop turn, after onCreate returns. Navigation goes
 * through MyWebViewClient, which sends bridge schemes, payment pages and non-web schemes to native
 * handling. Sharing, login, phone binding, city picking and file choosing go out to other screens
 * or the event bus; they come back through onActivityResult and the @Subscribe methods, which call
 * into the page through MojiJsSdk. An optional accelerometer listener rotates the screen and
 * redoes the web view's layout, and timing and traffic figures are reported through EventManager
 * and WebViewDataUsageHelper over the lifecycle.
 */
package com.dradenix.webview;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.base.MJActivity;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.camera.PhotoActivity;
import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.camera.model.Image;
import com.dradenix.circleprogress.HorizontalProgress;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.router.annotation.Router;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.bridge.BridgeWebView;
import com.dradenix.webview.bridge.DefaultHandler;
import com.dradenix.webview.data.TITLEBARTYPE;
import com.dradenix.webview.data.WebShareData;
import com.dradenix.webview.datause.WebViewDataUsageHelper;
import com.dradenix.webview.event.BindPhoneEvent;
import com.dradenix.webview.event.LoadJsBack;
import com.dradenix.webview.event.LoginActionEvent;
import com.dradenix.webview.event.OptOutEvent;
import com.dradenix.webview.event.ShareBack;
import com.dradenix.webview.event.ShareDataGotEvent;
import com.dradenix.webview.jsfunction.MojiJsSdk;
import com.dradenix.webview.umeng.UMHybrid;
import com.dradenix.webview.util.MJDownLoad;
import com.dradenix.webview.util.ManageUrl;
import com.dradenix.webview.util.WebShare;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@Router
public class BrowserActivity extends MJActivity {
    /**
     * Intent extra key whose value is LAYOUT_NORMAL or LAYOUT_CENTER; when the key is absent,
     * initViews uses LAYOUT_CENTER.
     */
    public static final String LAYOUT_TYPE = "layout_type";
    public static final int LAYOUT_NORMAL = 0;
    public static final int LAYOUT_CENTER = 1;
    /**
     * A URL whose scheme equals this value is left to the WebView instead of being handled
     * natively.
     */
    public static final String TMALL = "tmall";
    /**
     * Intent extra key; when its value equals FROM_FEEDDETAILSACTIVITY, initViews hides the title
     * bar actions.
     */
    public static final String FROM_STATE = "from_state";
    public static final String FROM_FEEDDETAILSACTIVITY = "from_feeddetailsactivity";// 从信息流详情页来

    /**
     * Request code whose RESULT_OK result carries a list of Image under "result_extra_data", which
     * is uploaded through the JS SDK.
     */
    public static final int H5_REQUEST_CODE = 2782;
    public static final int CLOUD_REQUEST = 2321;
    /**
     * Request code whose result goes to the page through jsSdk.onCityChoose, as a success or as a
     * failure.
     */
    public static final int PICK_CITY_REQUEST_CODE = 3345;

    private MJTitleBar titleBar;
    /**
     * Prefix for intents whose data URI contains "h5_jump"; the data's query string is appended
     * as-is to build targetUrl.
     */
    private String h5BaseUrl = "http://cdn.weather.example/html5/openapp/index.html?";
    /**
     * targetUrl is the page taken from the current intent and is also the label for most analytics
     * events. A link exactly equal to filterUrl is swallowed by shouldOverrideUrl and never
     * loaded.
     */
    private String targetUrl, filterUrl;
    private String where = "";
    /**
     * Nonzero only when the launch intent carried index_code; onStop then reports time spent under
     * this code.
     */
    private int indexCode;
    private MJMultipleStatusLayout statusLayout;
    // 布局方式：LAYOUT_NORMAL 或 LAYOUT_CENTER
    private int layoutType;

    private Context appContext;

    // 当前页面显示的url
    private String currentUrl;
    /**
     * The last currentUrl already reported to UMHybrid as a page change, so several links away
     * from the same page report it once. It is cleared when a new page finishes.
     */
    private String reportedUrl;
    // 最后一次拦截加载的url
    private String lastLoadUrl;

    /**
     * Orientation cached from the app resources; onConfigurationChanged keeps it current.
     */
    private int orientation;

    /**
     * True until the first onReceivedTitle call; during that call a title from the intent wins
     * over the page's own title.
     */
    private boolean firstTitle = true;
    private String title;
    private WebShare webShare;
    private String shareUrl;
    private ManageUrl urlManager;
    private JsInterface jsInterface;
    private MyHandler messageHandler;
    private MojiJsSdk jsSdk;
    /**
     * Set when a share tap starts and cleared when the share config arrives or the share finishes;
     * while it is true, further taps are ignored.
     */
    private boolean isSharing;
    private MJDownLoad downLoader = new MJDownLoad(BrowserActivity.this);
    /**
     * Becomes true once the page has sent its share data through ShareDataGotEvent. The share
     * action then shares at once instead of waiting for the JS callback.
     */
    private boolean hasShareData = false;
    /**
     * Current orientation as chosen by the rotation sensor; updateTitleBarForUrl uses it to
     * reapply the matching layout after each page load.
     */
    private boolean portrait = true;
    private BridgeWebView webView;
    private LinearLayout titleLayout;
    private HorizontalProgress progressBar;
    /**
     * Title bar height in pixels, set from 46dp in onCreate; it is added to the status bar height
     * to get the web view's top margin.
     */
    private int titleBarHeight;
    /**
     * Latest vertical scroll offset of the web view; applyTitleBarStyle uses the white back icon
     * only while it is 0.
     */
    private int scrollY;
    private SharedPreferences prefs;
    /**
     * Set in onCreate and never reset, so load time, stay time and onStop durations are all
     * measured from when the activity was created.
     */
    private long loadStartTime;
    private String myShopUrl = "https://mall.weather.example/myshop/index?appkey=client";
    /**
     * titleTextColors and titleBarColors hold {color, alpha×10} pairs from parseTitleBarColors, or
     * null when the current URL asks for no custom title bar; restoreTitleBarStyle reapplies them.
     */
    private int[] titleTextColors;
    private int[] titleBarColors;
    private String backIconType;
    private ShareContentConfig shareConfig;
    /**
     * True only while targetUrl contains "rotation=1"; both the sensor listener and
     * registerRotationSensor check it.
     */
    private boolean rotationEnabled;
    private WebSensorEventListener sensorListener;
    private MJThirdShareManager shareManager;
    /**
     * Pending file-chooser callbacks; each is answered once from onActivityResult and then set to
     * null.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;

    /**
     * yyReturnScheme starts with yyScheme, so shouldOverrideUrl must test the return form first;
     * otherwise every return URL would fall into the branch that flushes the queue.
     */
    private String yyScheme = "yy://";
    private String tenpayUrl = "https://wx.tenpay.com";
    private String yyReturnScheme = "yy://return/";

    /**
     * How the title bar relates to the web view: DEFAULT pushes the page below the bar,
     * COVER_TITLE_BAR lays the bar over the page, and NO_TITLE_BAR hides it. The orientation
     * methods pick margins and window flags from this value.
     */
    private TITLEBARTYPE titleBarType = TITLEBARTYPE.DEFAULT;
    /**
     * True while the no-network view has made the status bar translucent, so the next successful
     * load knows to clear those flags.
     */
    private boolean showingStatus = false;
    /**
     * Makes onPageLoaded report H5_LOAD_TIME only for the first page that finishes.
     */
    private boolean firstPageLoad = true;

    /**
     * Traffic counter for the page now loading. It is reported and replaced on each new load,
     * reported on pause, and restarted for the same source on resume.
     */
    private WebViewDataUsageHelper.RxTxBytes dataUsage;
    private WebImageUtil imageUtil;
    /**
     * url 中带有该参数时会被去掉，并要求用户手势才能播放 media
     */
    String voiceParam = "&voice=0";
    /**
     * The property_type extra from the launch intent; when it is 0 or more, onStop reports the
     * visit duration under it.
     */
    private int propertyType = -1;

    public static final String PI_SCHEME = "mojiweatherpush";
    public static final String BC_SCHEME = "tbopenAPPKEY";
    /**
     * Group 1 captures the redirect target after "redirect_url=" in a payment URL;
     * extractRedirectUrl decodes it for use as the Referer header.
     */
    private static Pattern wxRedirectPattern = Pattern.compile("wx.tenpay.com.*redirect_url=([http|https]+[%3A%2F%2F|://]+[a-zA-Z.]+[%2F|/]+)");

    @Override
    protected boolean useEventBus() {
        // Registers this activity on the event bus so the @Subscribe methods below receive events.
        return true;
    }

    private void hideSoftInput() {
        // Uses the title bar's window token, which belongs to this activity's window, so the
        // keyboard is hidden whichever view has focus.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(titleBar.getWindowToken(), 0);
        }
    }

    /**
     * Loads targetUrl unless the device is offline or urlError is set; where is used only to log a
     * successful open from a push.
     */
    private void loadTargetUrl(String targetUrl, String where, boolean urlError) {
        // Developer console switches in the default shared preferences replace the requested URL
        // with a fixed test page; the activities switch wins when both are on.
        if (isDevelopActivitiesEnabled()) {
            targetUrl = "http://192.168.45.234:8080/h5app/index.html";
        } else if (isDevelopCameraEnabled()) {
            targetUrl = "http://promo.weather.example/h5app/index.html";
        }
        // With no connection the no-network view is shown. Its retry button runs handleIntent
        // again on the activity's current intent, so the URL is worked out again from the start.
        if (!DeviceTool.isConnected() && statusLayout != null) {
            showingStatus = true;
            DeviceTool.setTranslucentStatusBar(getWindow());
            statusLayout.showNoNetworkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statusLayout.showContentView();
                    handleIntent(getIntent());
                }
            });
        } else {
            // An earlier offline view made the status bar translucent; that is cleared before
            // content is shown again.
            if (showingStatus) {
                DeviceTool.clearTranslucentFlags(this.getWindow());
                showingStatus = false;
            }
            if (urlError) {
                ToastTool.showToast(R.string.address_error);
            } else {
                // Reports the traffic of the page being replaced, then starts a counter labeled
                // with the new URL.
                WebViewDataUsageHelper.reportTrafficUsage(dataUsage);
                dataUsage = WebViewDataUsageHelper.getTrafficBytes(targetUrl);
                if (webView != null) {
                    webView.loadUrl(targetUrl);
                    // startLoad=true makes the title bar add a share action unless the URL
                    // contains "appshare=0".
                    updateTitleBarForUrl(targetUrl, true);
                }
                // 如果是push 进来打开app is success 则需要记录下来
                if (!TextUtils.isEmpty(where) && "push".equals(where)) {
                    // Only launches whose where extra is "push" are reported, with the URL as
                    // property1.
                    JSONObject pro = new JSONObject();
                    try {
                        pro.put("property1", targetUrl);
                    } catch (JSONException e) {
                        MJLogger.e("BrowserActivity",e);
                    }
                    EventManager.getInstance().onEventWithProperty(EVENT_TAG.PUSH_OPEN_SUCCESS, "xiaomo", pro);
                }
            }
        }
    }

    /**
     * Runs after handleIntent, so a title extra overrides whatever the first load set;
     * onReceivedTitle then keeps it for the first page title as well.
     */
    private void setTitleFromIntent() {
        Intent intent = getIntent();

        if (intent != null) {
            this.title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(this.title)) {
                titleBar.setTitleText(this.title);
            }
        }
    }

    /**
     * Parses "r_g_b_alpha" into {argb color, alpha×10 truncated}; either entry stays -1 when the
     * input is empty, does not have four parts, or fails to parse. For "255_255_255_0.1", alpha
     * 0.1 gives round(25.5)=26 as the color alpha and (int)(0.1×10)=1 as the second entry. Alpha 0
     * gives 0, which applyTitleBarStyle reads as cover mode.
     */
    private int[] parseTitleBarColors(String hex) {

        // 颜色格式为 "r_g_b_alpha"，例如 "255_255_255_0.1"，255 255 255 为color值 0.1 代表透明度

        int[] colorInfo = new int[2];

        colorInfo[0] = -1;
        colorInfo[1] = -1;

        int alphaValue = -1;
        int red = -1;
        int green = -1;
        int blue = -1;
        if (!TextUtils.isEmpty(hex)) {
            try {
                String[] array = hex.split("_");

                // Any other number of parts leaves all values at -1, so no color is built.
                if (array.length == 4) {
                    float alpha = Float.parseFloat(array[3]);
                    colorInfo[1] = (int) (alpha * 10);

                    alphaValue = Math.round(255 * alpha);
                    red = Integer.parseInt(array[0]);
                    green = Integer.parseInt(array[1]);
                    blue = Integer.parseInt(array[2]);
                }

                // Color.argb runs only when all four parts parsed. A parse error jumps to the
                // catch with colorInfo still {-1,-1}, or with only the alpha entry set if red,
                // green or blue failed.
                if (alphaValue != -1 && red != -1 && green != -1 && blue != -1) {
                    colorInfo[0] = Color.argb(alphaValue, red, green, blue);
                }
            } catch (Exception e) {
                MJLogger.e("BrowserActivity",e);
            }
        }

        // 页面内容不延伸到刘海区域
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Whatever the parse result, every call also keeps the window's content out of the display
        // cutout on Android P and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
        this.getWindow().setAttributes(lp);


        return colorInfo;
    }

    /**
     * Returns the URL-decoded redirect target captured by wxRedirectPattern, or null when the
     * pattern does not match.
     */
    private String extractRedirectUrl(String url) {
        Matcher matcher = wxRedirectPattern.matcher(url);
        if (matcher.find()) {
            return URLDecoder.decode(matcher.group(1));
        }
        return null;
    }

    /**
     * Builds the share button for the title bar; the share dialog itself opens later from
     * MyHandler, once WebShare has produced a ShareContentConfig.
     */
    private MJTitleBar.ActionIcon createShareAction() {
        return new MJTitleBar.ActionIcon(R.drawable.share_black) {

            @Override
            public void onClick(View view) {
                // Three guards ignore the tap: no WebShare yet, the share panel is already open,
                // or a share is already in progress.
                if (webShare == null) {
                    return;
                }

                if (shareManager != null && shareManager.isShowing()) {
                    return;
                }

                if (isSharing) {
                    return;
                }
                isSharing = true;
                // Shares the original target URL. The one exception is when the last intercepted
                // navigation contains the store marker checked here; then that last loaded URL is
                // shared instead.
                shareUrl = targetUrl;
                if (!TextUtils.isEmpty(lastLoadUrl) && lastLoadUrl.contains("youzan")) {
                    shareUrl = lastLoadUrl;
                }

                // If the page already sent its share data, the share starts now; otherwise it
                // waits for WebShare's JS callback and then shares with the same ShareBack
                // handling.
                if (hasShareData) {

                    webShare.share(shareUrl, new ShareBack() {
                        @Override
                        public void onShareConfigReady(ShareContentConfig config) {
                            shareConfig = config;
                            // Hands off to MyHandler, which opens the share panel on the main
                            // thread using the stored shareConfig.
                            messageHandler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onShareDone() {
                            isSharing = false;
                        }
                    });
                } else {
                    webShare.setJsCallback(new LoadJsBack() {
                        @Override
                        public void onJsLoaded() {
                            webShare.share(shareUrl, new ShareBack() {

                                @Override
                                public void onShareConfigReady(ShareContentConfig config) {
                                    shareConfig = config;
                                    messageHandler.sendEmptyMessage(0);
                                }

                                @Override
                                public void onShareDone() {
                                    isSharing = false;
                                }
                            });
                        }
                    });
                }
            }
        };
    }

    /**
     * Text action for the title bar on shop pages: a logged-in user goes to the shop page, and
     * anyone else is sent to log in first.
     */
    private MJTitleBar.ActionText createShopAction() {
        return new MJTitleBar.ActionText(R.string.myshop) {

            @Override
            public void onClick(View view) {
                if (AccountProvider.getInstance().isLoggedIn()) {
                    webView.loadUrl(myShopUrl);
                } else {
                    AccountProvider.getInstance().startLoginActivity(BrowserActivity.this);
                }
            }
        };
    }

    /**
     * Logs a hardware back press, with the current page as the property and the target URL as the
     * label.
     */
    private void reportPhysicalBack() {
        JSONObject property = EventParams.getProperty(currentUrl);
        EventManager.getInstance().onEventWithProperty(EVENT_TAG.H5_PHYSICAL_BACK, targetUrl, property);
    }

    /**
     * Binds the views, exposes jsInterface to page scripts as "Android", applies the layout type,
     * and finally wires up the clients in initData. It depends on imageUtil, which onCreate
     * creates after posting the message that leads here.
     */
    private void initViews() {
        progressBar = (HorizontalProgress) this.findViewById(R.id.progressBar_webView);

        progressBar.setBackgroundColor(Utils.getColor(R.color.progress_bk));

        progressBar.setProgressColor(Utils.getColor(R.color.progress_bk_progress));

        webView = this.findViewById(R.id.wv);

        titleLayout = this.findViewById(R.id.ll_title);
        titleBar = this.findViewById(R.id.mj_title_bar);

        statusLayout = (MJMultipleStatusLayout) this.findViewById(R.id.status_layout);

        jsInterface = new JsInterface();
        webView.addJavascriptInterface(jsInterface, "Android");

        Intent intent = getIntent();
        if (null != intent) {
            String state = intent.getStringExtra(FROM_STATE);
            // Pages opened from the feed detail screen get no title bar actions.
            if (FROM_FEEDDETAILSACTIVITY.equals(state)) {
                titleBar.hideActions();
            }
            indexCode = intent.getIntExtra("index_code", 0);
            intent.getIntExtra("jumpType", -1);
            // In LAYOUT_CENTER the status layout is narrowed to the screen's short side and
            // centered. On a 1920-wide landscape screen with a 1080 short side the left margin is
            // (1920−1080)>>1 = 420; in portrait the difference is 0 and no margin is set.
            layoutType = intent.getIntExtra(LAYOUT_TYPE, LAYOUT_CENTER);
            if (layoutType == LAYOUT_CENTER) {
                statusLayout.getLayoutParams().width = DeviceTool.getScreenShortSide();
                int layoutWidthDiff = DeviceTool.getScreenWidth() - DeviceTool.getScreenShortSide();
                if (layoutWidthDiff > 0) {
                    ((FrameLayout.LayoutParams) statusLayout.getLayoutParams()).leftMargin = layoutWidthDiff >> 1;
                }
            }
        }
        // webview 的顶部margin 设为标题栏高度加状态栏高度

        titleLayout.post(new Runnable() {
            @Override
            public void run() {

                // Runs after layout through post, so the margin is applied once the title layout
                // exists; the web view starts below the title bar plus the status bar.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
                lp.topMargin = titleBarHeight + DeviceTool.getStatusBarHeight();
                webView.setLayoutParams(lp);
                webView.requestLayout();
            }
        });

        imageUtil.bindWebView(webView);
        // Title style driven by scrolling, active only when the URL supplied title_offset_y.
        // Scrolling to or past that offset switches to the dark, readable style, and scrolling
        // back above it restores the URL's colors.
        webView.setOnScrollChangedCallback(new BridgeWebView.OnScrollChangedCallback() {
            @Override
            public void onScrolled(int l, int t) {
                scrollY = t;
                if (titleOffsetY != -1) {
                    if (t >= titleOffsetY) {
                        showShareIcon();
                    } else {
                        restoreTitleBarStyle();
                    }
                }
            }
        });

        // Must come last, because it needs the webView and jsInterface bound above.
        initData();
    }

    private boolean isDevelopActivitiesEnabled() {
        return prefs.getBoolean("setting_develop_console_h5_native_activitys", false);
    }

    private boolean isDevelopCameraEnabled() {
        return prefs.getBoolean("setting_develop_console_h5_native_camera", false);
    }

    /**
     * Works out targetUrl from the intent and sets JavaScript, media autoplay and rotation for it
     * before loading. The no-network retry calls it again with the same intent.
     */
    private void handleIntent(Intent intent) {
        Bundle extraBunde = intent.getExtras();
        // An intent whose extras contain "_weibo_resp_errcode" is ignored entirely, and nothing is
        // loaded.
        if (extraBunde != null && extraBunde.containsKey("_weibo_resp_errcode")) {
            return;
        }
        boolean urlError = false;
        String host = null;
        if (intent != null && null != intent.getData()) {
            host = intent.getData().getScheme();
        }
        // Launches through PI_SCHEME or BC_SCHEME never load a page here. When no page is loaded
        // yet, the main activity starts and this one finishes; when a page is already shown, the
        // intent is dropped.
        if (BC_SCHEME.equals(host) || PI_SCHEME.equals(host)) {
            if (TextUtils.isEmpty(targetUrl)) {
                Intent mainIntent = new Intent();
                mainIntent.setComponent(new ComponentName(BrowserActivity.this, "com.dradenix.mjweather.MainActivity"));
                ComponentName mainInfo = mainIntent.resolveActivity(getPackageManager());
                if (mainInfo != null) {
                    this.startActivity(mainIntent);
                    finish();
                    // Only PI_SCHEME launches log the calling app's package and version, and the
                    // analytics event is sent only when the package extra is non-empty.
                    try {
                        if (PI_SCHEME.equals(host)) {
                            String upFrom = intent.getStringExtra("AssistFromAPPPackage");
                            String upFromVersion = intent.getStringExtra("AssistFromAPPVersion");
                            MJLogger.info("BrowserActivity", "scheme:" + host + ", upFrom:" + upFrom + ", upFromVersion:" + upFromVersion);
                            if (!TextUtils.isEmpty(upFrom)) {
                                EventManager.getInstance().onEventWithProperty(EVENT_TAG.CALL_UP_UI_FROM, upFrom, EventParams.getProperty(upFromVersion));
                            }
                        }
                    } catch (Throwable e) {
                        MJLogger.e("BrowserActivity",e);
                    }
                }
            }

            return;
        }
        if (intent != null) {
            // Each call overwrites the URL, filter URL and where from the new intent; a missing
            // target_url extra leaves targetUrl empty until the data URI fallback below.
            targetUrl = intent.getStringExtra("target_url");
            filterUrl = intent.getStringExtra("need_filter_url");
            where = intent.getStringExtra("where");
            if (TextUtils.isEmpty(targetUrl)) {
                Uri data = intent.getData();
                // Fallbacks in order: an "h5_jump" data URI builds a URL from h5BaseUrl plus the
                // URI's query; an http or https data URI is used whole; anything else counts as an
                // address error, which only shows a toast.
                if (data != null && data.toString().contains("h5_jump")) {
                    String param = data.getQuery();
                    targetUrl = h5BaseUrl + param;

                } else if (data != null && !TextUtils.isEmpty(data.getScheme()) && (data.getScheme().equals("http") || data.getScheme().equals("https"))) {
                    targetUrl = data.toString();
                } else {
                    urlError = true;
                }
            }
        } else {
            urlError = true;
        }
        // "rotation=1" anywhere in the URL turns on rotation driven by the sensor; the listener is
        // created once and reused across intents.
        if (targetUrl != null && targetUrl.contains("rotation=1")) {
            rotationEnabled = true;
            if (sensorListener == null) {
                sensorListener = new WebSensorEventListener();
            }
            registerRotationSensor();
        } else {
            rotationEnabled = false;
        }

        if (null != webView) {
            WebSettings webSettings = webView.getSettings();
            if (null != webSettings && !TextUtils.isEmpty(targetUrl)) {
                if (targetUrl.startsWith("file://")) {
                    webSettings.setJavaScriptEnabled(false);
                } else {
                    webSettings.setJavaScriptEnabled(true);
                }
                // 包含 voice=0 参数时去掉该参数，并禁止网页上的media 自动播放
                if (targetUrl.contains(voiceParam)) {
                    // Example: "...?a=1&voice=0&b=2" becomes "...?a=1&b=2", and media then needs a
                    // tap to play. The match includes the leading "&", so "?voice=0" as the first
                    // parameter is not removed.
                    targetUrl = targetUrl.replace(voiceParam, "");
                    webSettings.setMediaPlaybackRequiresUserGesture(true);
                } else {
                    webSettings.setMediaPlaybackRequiresUserGesture(false);
                }
            }
        }
        loadTargetUrl(targetUrl, where, urlError);
    }

    /**
     * Called for every finished page: it rebuilds the title bar in after-load mode, syncs login
     * for client pages, and sends bridge messages that were queued before the page could receive
     * them.
     */
    private void onPageLoaded(BridgeWebView view, String url) {
        updateTitleBarForUrl(url, false);

        if (url.contains("appkey=client")) {
            jsSdk.syncLoginInfo();
        }

        // Startup messages are dispatched once and the list is dropped, so later page loads do not
        // send them again.
        List<com.dradenix.webview.bridge.Message> list = view.startupMessages;
        if (list != null) {
            for (com.dradenix.webview.bridge.Message msg : list) {
                view.dispatchMessage(msg);
            }

            view.startupMessages = null;
        }

        // The duration is measured from onCreate, not from loadUrl, and only the first finished
        // page counts.
        if (firstPageLoad) {
            firstPageLoad = false;
            long currentTimeMillis = System.currentTimeMillis();
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.H5_LOAD_TIME, targetUrl, currentTimeMillis - loadStartTime);
        }
    }

    /**
     * Reads title bar flags from the URL. "title_load=1" pins the title layout under the status
     * bar; "titlebar=2" takes colors, back icon and offset from URL parameters; "titlebar=0" hides
     * the bar; otherwise the custom style state is reset.
     */
    private void applyTitleBarStyle(String url) {
        if (url == null) {
            return;
        }
        if (url.contains("title_load=1")) {
            RelativeLayout.LayoutParams titlelp = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            titlelp.topMargin = DeviceTool.getStatusBarHeight();
            titlelp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleLayout.setLayoutParams(titlelp);
            titleLayout.requestLayout();
        }
        // Query parameters used: titlebar_color and title_color in "r_g_b_alpha" form; icon, where
        // "0" means white icons on a clear bar; and title_offset_y, a scroll offset made only of
        // digits. A missing or non-numeric offset turns the scroll switch off.
        if (url.contains("titlebar=2")) {
            ManageUrl manageUrl = new ManageUrl(BrowserActivity.this, webView);
            HashMap<String, String> paramsMap = manageUrl.parseParams(url);
            String hex = paramsMap.get("titlebar_color");
            String textHex = paramsMap.get("title_color");
            String backIcon = paramsMap.get("icon");
            String titleOffsetYStr = paramsMap.get("title_offset_y");
            int[] colorInfo = parseTitleBarColors(hex);
            int[] textColorInfo = parseTitleBarColors(textHex);
            this.titleBarColors = colorInfo;
            this.titleTextColors = textColorInfo;
            this.backIconType = backIcon;
            if (!TextUtils.isEmpty(titleOffsetYStr) && TextUtils.isDigitsOnly(titleOffsetYStr)) {
                titleOffsetY = Integer.parseInt(titleOffsetYStr);
            } else {
                titleOffsetY = -1;
            }

            // White back and share icons with no divider are used only at the top of the page;
            // once the page is scrolled, the dark icons and the divider are used.
            if (!TextUtils.isEmpty(backIcon) && "0".equals(backIcon) && scrollY == 0) {
                titleBar.setBackIconResource(R.drawable.icon_title_white_back);
                if (titleBar.getActionView(0) != null) {
                    titleBar.setActionIcon(R.drawable.share_white, 0);
                }
                titleBar.hideDivider();
            } else {
                titleBar.setBackIconResource(R.drawable.icon_title_black_back);
                if (titleBar.getActionView(0) != null) {
                    titleBar.setActionIcon(R.drawable.share_black, 0);
                }
                titleBar.showDivider();
            }

            // 没有色的时候啥也不干
            if (colorInfo[0] == -1) {
                // Without a bar color that parses, the text color is not applied either, and the
                // layout stays in DEFAULT mode.
                titleBarType = TITLEBARTYPE.DEFAULT;
                return;
            }

            try {
                titleBar.setTitleColor(textColorInfo[0]);
                titleBar.setBackgroundColor(colorInfo[0]);

                // 如果alpha值是0的话，标题栏盖在webview上面，把WebView的margin值改为0
                if (colorInfo[1] == 0) {
                    // 退出全屏模式
                    if (DeviceTool.isKitKatOrLater()) {
                        // A fully transparent bar covers the page. This happens when alpha×10
                        // truncates to 0, so any alpha below 0.1. The translucent status and
                        // fullscreen flags are cleared, and after layout the web view's top margin
                        // becomes 0.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    titleLayout.post(new Runnable() {
                        @Override
                        public void run() {

                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
                            lp.topMargin = 0;
                            webView.setLayoutParams(lp);
                            webView.requestLayout();
                        }
                    });

                    // COVER_TITLE_BAR also makes onProgressChanged show the bar again if it is
                    // hidden when loading reaches 100.
                    titleBarType = TITLEBARTYPE.COVER_TITLE_BAR;
                } else {
                    titleBarType = TITLEBARTYPE.DEFAULT;
                }

            } catch (Exception e) {
                MJLogger.e("BrowserActivity",e);
            }
        } else if (url.contains("titlebar=0")) {
            if (titleBar == null || titleLayout == null) {
                return;
            }
            // NO_TITLE_BAR: the bar is hidden and the page fills from the top; the orientation
            // methods then leave the layout alone.
            titleBarType = TITLEBARTYPE.NO_TITLE_BAR;
            titleBar.setVisibility(View.GONE);
            if (DeviceTool.isKitKatOrLater()) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            titleLayout.post(new Runnable() {
                @Override
                public void run() {

                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
                    lp.topMargin = 0;
                    webView.setLayoutParams(lp);
                    webView.requestLayout();
                }
            });
        } else {
            webView.canGoBack();

            // A URL without a titlebar flag drops the colors, icon style and offset left from an
            // earlier page, so restoreTitleBarStyle and the scroll switch do nothing.
            titleBarType = TITLEBARTYPE.DEFAULT;
            titleTextColors = null;
            titleBarColors = null;
            backIconType = "";
            titleOffsetY = -1;
        }

    }

    /**
     * Intercepts navigation: it handles the offline state, passes the decision to
     * shouldOverrideUrl, and tracks page changes for UMHybrid.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Offline: shows the no-network view, whose retry loads this link directly, and
            // returns false so the WebView still tries the load.
            if (!DeviceTool.isConnected() && statusLayout != null) {
                showingStatus = true;
                DeviceTool.setTranslucentStatusBar(BrowserActivity.this.getWindow());
                statusLayout.showNoNetworkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statusLayout.showContentView();
                        loadTargetUrl(url, where, false);
                    }
                });
                return false;
            }
            // Recorded before the decision, so the share action can see links that were handled
            // natively too.
            lastLoadUrl = url;
            boolean stop = shouldOverrideUrl((BridgeWebView) view, url);
            UMHybrid.shouldOverrideUrlLoading(view, url);

            // Reports the page being left when an http link does not contain the current page URL.
            // reportedUrl prevents a second report for the same page until a new page finishes.
            if (!TextUtils.isEmpty(currentUrl) && !url.contains(currentUrl) && url.startsWith("http")) {
                if (TextUtils.isEmpty(reportedUrl) || !reportedUrl.equals(currentUrl)) {
                    UMHybrid.onPageChanged(currentUrl);
                    reportedUrl = currentUrl;
                }

            }
            return stop;
        }

        /**
         * A finished URL counts as a new page only when it does not contain the current one;
         * reloads, and URLs that extend the current one, keep the existing page tracking.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            onPageLoaded((BridgeWebView) view, url);

            if (TextUtils.isEmpty(currentUrl) || !url.contains(currentUrl)) {
                UMHybrid.onPageFinished(view, url);

                currentUrl = url;
                reportedUrl = null;
            }
            // Shows the close button only once there is web history to go back through.
            updateCloseButton(view);
            super.onPageFinished(view, url);
        }
    }

    /**
     * Handles location prompts, progress, titles and file choosing for the page.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // The user is asked each time; closing the dialog denies the location to this origin.
            new AlertDialog.Builder(BrowserActivity.this)
                    .setTitle(origin)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
                    .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                    .show();
        }


        /**
         * At 100 the progress bar is hidden, the close button is refreshed, and a bar in cover
         * mode that was hidden is shown again.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                updateCloseButton(view);
                if (titleBarType == TITLEBARTYPE.COVER_TITLE_BAR && titleBar.getVisibility() == View.GONE) {
                    titleBar.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * The intent's title is shown for the first title only. Later titles replace it and also
         * become the share title in jsInterface.mTitle; an empty later title keeps the previous
         * one.
         */
        @Override
        public void onReceivedTitle(WebView view, String titleStr) {
            super.onReceivedTitle(view, titleStr);

            if (firstTitle && !TextUtils.isEmpty(title)) {
                titleBar.setTitleText(title);
            } else if (!TextUtils.isEmpty(titleStr)) {
                titleBar.setTitleText(titleStr);
                title = titleStr;
                jsInterface.mTitle = titleStr;
            }

            firstTitle = false;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        /**
         * Stores the callback and opens the single-image picker; returning true commits the
         * activity to answering the callback, which handleMultiFileResult does.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            BrowserActivity.this.filePathCallback = filePathCallback;
            openPhotoPicker();
            MJLogger.debug("sea", "sea----web----WebChromeClient---onShowFileChooser");
            return true;
        }

    }

    /**
     * Wires the clients, the JS SDK, download handling and sharing onto the web view. jsSdk must
     * exist before injectJsInterface runs and before onPageLoaded uses it.
     */
    private void initData() {
        // Third-party cookies are allowed on Lollipop and later, where this API exists.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 允许第三方 cookie
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
        }

        urlManager = new ManageUrl(BrowserActivity.this, webView);

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setDefaultHandler(new DefaultHandler());
        jsSdk = new MojiJsSdk(BrowserActivity.this, webView);
        webView.setDownloadListener(downLoader.getDownloadListener());

        jsSdk.injectJsInterface(jsInterface);

        webShare = new WebShare(BrowserActivity.this, webView, jsInterface);

        // The title bar's back button steps back through web history and finishes the activity
        // only when there is none left; the hardware back key does the same through onKeyDown.
        titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
                JSONObject pro = EventParams.getProperty(currentUrl);
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.H5_BACK_CLICK, targetUrl, pro);
                if (null != webView && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

    }

    /**
     * Reapplies the style from the URL when the page scrolls back above title_offset_y. With icon
     * "0" it also switches to white icons, and with no stored colors nothing else changes.
     */
    private void restoreTitleBarStyle() {
        if (!TextUtils.isEmpty(backIconType) && "0".equals(backIconType)) {
            titleBar.setBackIconResource(R.drawable.title_back);
            titleBar.setActionIcon(R.drawable.share_white, 0);
            titleBar.hideDivider();

        }
        if (titleTextColors != null && titleTextColors.length > 0) {
            titleBar.setTitleColor(titleTextColors[0]);
        }
        if (titleBarColors != null && titleBarColors.length > 0) {
            titleBar.setBackgroundColor(titleBarColors[0]);
        }
    }

    /**
     * Switches the bar to the dark style with a black share icon; called at the start of every
     * title bar update and when the page scrolls past the offset.
     */
    private void showShareIcon() {
        // 状态恢复成可读的状态
        titleBar.applyBlackStyle(R.drawable.share_black, 0);
    }

    /**
     * Returns true when the link was handled here or blocked, and false when the WebView should
     * load it itself. The default is true, so branches that only start another app or message the
     * bridge also cancel the WebView's own navigation.
     */
    private boolean shouldOverrideUrl(BridgeWebView view, String url) {
        boolean retVal = true;
        // A link exactly equal to the need_filter_url extra is dropped without loading.
        if (url.equals(filterUrl)) {
            return retVal;
        } else if (url.contains("appkey=client")) {
            urlManager.loadClientUrl(view, url);
        } else if (url.startsWith(tenpayUrl)) {
            // 微信webview支付
            HashMap<String, String> extraHeaders = new HashMap<>();
            Uri uri = Uri.parse(targetUrl);
            StringBuilder refer = new StringBuilder();
            refer.append(uri.getScheme()).append("://").append(uri.getHost());
            String os_version = Build.VERSION.RELEASE;
            if ("4.4.3".equals(os_version) || "4.4.4".equals(os_version)) {
                extraHeaders.put("Referer ", refer.toString());
            } else {
                extraHeaders.put("Referer", refer.toString());
            }

            view.loadUrl(url, extraHeaders);
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            // 带有微信支付回调地址时，以该地址作为 Referer 重新加载
            String refererUrl = extractRedirectUrl(url);
            // A link matched by wxRedirectPattern is loaded again with the decoded redirect
            // address as its Referer, and the original navigation is cancelled; other http links
            // return false and load normally.
            if (!TextUtils.isEmpty(refererUrl)) {
                HashMap<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", refererUrl);
                view.loadUrl(url, extraHeaders);
            }
            // Opening the opt-out page with "a=true" posts OptOutEvent and closes the browser,
            // whatever retVal turns out to be.
            if (url.startsWith("http://cdn.weather.example/f5/app/user_experience_improvement_program_6.0.html") && url.contains("a=true")) {
                EventBus.getDefault().post(new OptOutEvent());
                finish();
            }
            retVal = !TextUtils.isEmpty(refererUrl);
        } else if (url.startsWith(yyReturnScheme)) {
            // 处理 yy://return/ 返回的数据
            try {
                // Bridge replies arrive URL-encoded inside the link; the decoded URL goes to the
                // bridge's response handling.
                String realUrl = URLDecoder.decode(url, "UTF-8");
                view.handleResponse(realUrl);
            } catch (Exception e) {
                MJLogger.e("BrowserActivity",e);
            }
        } else if (url.startsWith(yyScheme)) {
            try {
                // A link with only the bridge scheme asks the bridge to fetch the queued messages
                // from the page.
                view.flushMessageQueue();
            } catch (Exception e) {
                MJLogger.e("BrowserActivity",e);
            }
        } else if (TMALL.equals(Uri.parse(url).getScheme())) {
            // Returns false so the WebView handles the TMALL scheme itself.
            return false;
        } else if (url.startsWith("intent://")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                ComponentName resolveInfo = intent.resolveActivity(this.getPackageManager());
                if (resolveInfo != null) {
                    // A request code of -1 asks for no result.
                    startActivityIfNeeded(intent, -1);
                }
            } catch (Exception e) {

                MJLogger.e("BrowserActivity",e);

            }
        } else {
            try {
                // Any other scheme is offered to an installed app through ACTION_VIEW in a new
                // task; if no app resolves, the link is consumed and nothing happens.
                Intent pullTBIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ComponentName resolveinfo = pullTBIntent.resolveActivity(appContext.getPackageManager());
                if (resolveinfo != null) {
                    pullTBIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(pullTBIntent);
                }
            } catch (Exception e) {

                MJLogger.e("BrowserActivity",e);

            }
        }
        return retVal;
    }

    /**
     * The page asked for login; this reports state 0 back to it, with no phone or id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginActionEvent(LoginActionEvent event) {
        jsSdk.callbackPhoneBind(0, null, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindPhoneEvent(BindPhoneEvent event) {
        // Passes the phone-binding result code and number back to the page.
        jsSdk.callbackBindResult(event.code, event.phone);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLoginSuccess(BusEventCommon.LoginSuccessEvent event) {
        // Pushes the new login info into the page first, then reports success with the user's
        // mobile and sns_id.
        jsSdk.syncLoginInfo();
        UserInfo userInfo = (UserInfo) event.data;
        jsSdk.callbackPhoneBind(1, userInfo.mobile, userInfo.sns_id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jsShare(ShareDataGotEvent event) {
        hasShareData = true;
        WebShareData shareData = event.getShareData();
        if (shareData != null) {
            if (!TextUtils.isEmpty(shareData.getApp_title())) {
                jsInterface.mTitle = shareData.getApp_title();
            }
            if (!TextUtils.isEmpty(shareData.getApp_desc())) {
                jsInterface.mDes = shareData.getApp_desc();
            }
            if (!TextUtils.isEmpty(shareData.getApp_big_img_url())) {
                jsInterface.mBigImgUrl = shareData.getApp_big_img_url();
            }
            if (!TextUtils.isEmpty(shareData.getApp_img_url())) {
                jsInterface.mImgUrl = shareData.getApp_img_url();
            }
            if (!TextUtils.isEmpty(shareData.getApp_link())) {
                jsInterface.mLink = shareData.getApp_link();
            }
            if (!TextUtils.isEmpty(shareData.getType())) {
                jsInterface.mShareType = shareData.getType();
            }
            if (!TextUtils.isEmpty(shareData.project)) {
                jsInterface.project = shareData.project;
            }
        }
    }

    /**
     * Main-thread handler for message 0, which is sent when WebShare has a share config ready; it
     * opens the share panel.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The share manager is created on the first share and reused afterwards;
                    // isSharing is cleared here so the next tap can share again.
                    if (shareManager == null) {
                        shareManager = new MJThirdShareManager(BrowserActivity.this, null);
                    }
                    isSharing = false;
                    String url = webView.getUrl();
                    // Picks the share source type: snapshot URLs first, then cloud projects named
                    // by the page, and otherwise a plain web page share.
                    if (ManageUrl.isSnapScreenUrl(url)) {
                        shareManager.shareFromPlatform(ShareFromType.SnapScreen, shareConfig, false);
                    } else if (ManageUrl.isCloudProject(jsInterface.project)) {
                        shareManager.shareFromPlatform(ShareFromType.CloudHomePage, shareConfig, false);
                    } else {
                        shareManager.shareFromPlatform(ShareFromType.WebviewAct, shareConfig, false);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * startLoad is true when a load begins and false when one finishes. A URL without appshare
     * flags gets a share action on start and keeps it after finishing; "appshare=1" adds it only
     * after finishing; "appshare=0" removes the actions after finishing. Titles containing the
     * shop keyword always get the shop action instead.
     */
    protected void updateTitleBarForUrl(String destinateUrl, final Boolean startLoad) {
        showShareIcon();
        if (title != null && title.contains("商城")) {
            titleBar.clearActions();
            titleBar.addAction(createShopAction());
        } else if (((!destinateUrl.contains("appshare=0") && startLoad) || (!startLoad && destinateUrl.contains("appshare=1")))) {
            titleBar.clearActions();
            // add a share item
            titleBar.addAction(createShareAction());
        } else if (!startLoad && destinateUrl.contains("appshare=0")) {
            titleBar.clearActions();
        }

        applyTitleBarStyle(destinateUrl);

        // After a page finishes, the layout for the sensor's current orientation is reapplied,
        // since applyTitleBarStyle may have changed titleBarType.
        if (!startLoad) {
            if (portrait)

                setProtraitOritation();
            else {
                setLandScapOritation();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes results: 300 reloads the target page on success; PICK_CITY_REQUEST_CODE reports
        // the chosen city, or a cancel, to the page; 123 answers a pending file chooser;
        // H5_REQUEST_CODE uploads the picked images.
        if (requestCode != H5_REQUEST_CODE) {
            switch (requestCode) {
                case 300:
                    if (resultCode == RESULT_OK) {
                        webView.loadUrl(targetUrl);
                    }
                    break;
                case PICK_CITY_REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        // RESULT_OK is expected to come with data; the city id is 0 when absent.
                        String name = data.getStringExtra("city_name");
                        int cityId = data.getIntExtra("city_id", 0);
                        if (jsSdk != null) {
                            jsSdk.onCityChoose(true, name, cityId);
                        }

                    } else {
                        if (jsSdk != null) {
                            jsSdk.onCityChoose(false, null, 0);
                        }
                    }
                    break;
                case 123:
                    // The multi-file callback from onShowFileChooser is answered first when both
                    // callbacks are pending.
                    if (filePathCallback != null) {
                        handleMultiFileResult(resultCode, data);
                    } else if (uploadMessage != null) {
                        handleSingleFileResult(resultCode, data);
                    }
                    break;
                default:
                    break;
            }

        } else if (resultCode == RESULT_OK) {
            ArrayList<Image> imageList = data.getParcelableArrayListExtra("result_extra_data");
            if (imageList == null || imageList.isEmpty()) {
                return;
            }
            jsSdk.uploadImages(imageList);
        }
    }


    /**
     * Answers uploadMessage with the first picked image's URI, or null on a cancel or an empty
     * result. It always clears the callback so it is never called twice.
     */
    private void handleSingleFileResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
            return;
        }
        ArrayList<Image> imageList = data.getParcelableArrayListExtra("result_extra_data");
        if (imageList == null || imageList.isEmpty()) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
            return;
        }
        uploadMessage.onReceiveValue(imageList.get(0).originalUri);
        uploadMessage = null;
    }

    /**
     * Works like handleSingleFileResult but wraps the single URI in an array; only the first image
     * is used even if several come back.
     */
    private void handleMultiFileResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
            return;
        }
        ArrayList<Image> imageList = data.getParcelableArrayListExtra("result_extra_data");
        if (imageList == null || imageList.isEmpty()) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
            return;
        }
        filePathCallback.onReceiveValue(new Uri[]{imageList.get(0).originalUri});
        filePathCallback = null;
    }

    /**
     * super finishes the activity as usual, and the back press is logged afterwards.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        reportPhysicalBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Reads the orientation from the app context's resources rather than from newConfig.
            final int cOrientation = appContext.getResources().getConfiguration().orientation;
            if (cOrientation != orientation) {
                orientation = cOrientation;
            }
        } catch (Exception e) {
            MJLogger.e("BrowserActivity",e);
        }
    }

    /**
     * Only prepares state; the views and the URL are handled when pendingHandler's message is
     * processed after onCreate returns. That is why imageUtil can be created last here and still
     * exist when initViews runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = AppDelegate.getAppContext();
        Intent intent = getIntent();
        if (intent != null) {
            intent.getStringExtra("target_url");
            int jumpinfo = intent.getIntExtra("property_type", -1);
            propertyType = jumpinfo;
        }
        setContentView(R.layout.activity_browser);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        prefs = PreferenceManager.getDefaultSharedPreferences(AppDelegate.getAppContext());
        // Deferred so that initViews, handleIntent and setTitleFromIntent run on a later main-loop
        // turn, after messageHandler, loadStartTime and imageUtil below are set.
        pendingHandler.sendEmptyMessage(0);

        messageHandler = new MyHandler();

        loadStartTime = System.currentTimeMillis();
        firstPageLoad = true;

        orientation = appContext.getResources().getConfiguration().orientation;
        // 46dp converted to pixels, used as the title bar height in every web view margin
        // calculation.
        titleBarHeight = DeviceTool.dp2px(46);
        //图片相关处理
        imageUtil = new WebImageUtil(this);
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before the reports; currentUrl is a stored string, so it can
        // still be used.
        if (null != webView) {
            webView.removeAllViews();
            webView.destroy();
        }
        // 这里最后前往统计一下table 的时间吧
        if (!TextUtils.isEmpty(currentUrl)) {
            UMHybrid.onPageChanged(currentUrl);
        }
        // Stay time is reported only when the intent carried a nonzero index_code; both events use
        // the milliseconds since onCreate.
        int index = getIntent().getIntExtra("index_code", 0);
        if (index != 0) {
            long secondsDiff = System.currentTimeMillis() - loadStartTime;
            EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_INDEX_STAY_TIME, "" + secondsDiff);
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.H5_STAY_TIME, targetUrl, System.currentTimeMillis() - loadStartTime);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back steps back in web history when it can, reporting the page left; otherwise
        // the default key handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            if (!TextUtils.isEmpty(currentUrl)) {
                UMHybrid.onPageChanged(currentUrl);
            }
            webView.goBack();
            reportPhysicalBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance loads again from the new intent, overwriting the fields set from the
        // previous intent.
        handleIntent(intent);
    }

    @Override
    public void onOrientationChange(int orientation) {
        super.onOrientationChange(orientation);
        // Re-centers the status layout for the center layout type: no margin in portrait, and half
        // the difference between the long and short sides in landscape, e.g. (1920−1080)>>1 = 420.
        if (layoutType != LAYOUT_NORMAL && statusLayout != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((FrameLayout.LayoutParams) statusLayout.getLayoutParams()).leftMargin = 0;
            } else {
                ((FrameLayout.LayoutParams) statusLayout.getLayoutParams()).leftMargin = (DeviceTool.getScreenLongSide() - DeviceTool.getScreenShortSide()) >> 1;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the traffic counter for the current page and stops sensor updates while the
        // activity is not visible.
        WebViewDataUsageHelper.reportTrafficUsage(dataUsage);
        if (sensorListener != null) {
            ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sensorListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dataUsage != null) {
            // Starts a fresh counter for the same URL, so traffic while paused is not counted.
            dataUsage = WebViewDataUsageHelper.getTrafficBytes(dataUsage.source);
        }
        registerRotationSensor();
    }

    /**
     * Registers the accelerometer only when rotation is enabled and the listener exists, so it
     * does nothing for ordinary pages.
     */
    private void registerRotationSensor() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null && sensorListener != null && rotationEnabled) {
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Measured from onCreate, so each stop reports the whole time since creation again.
        final long duration = System.currentTimeMillis() - loadStartTime;
        if (indexCode != 0 && duration > 0) {
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.WEATHER_INDEX_TIME, String.valueOf(indexCode), duration);
        }
        if (propertyType >= 0 && duration > 0) {
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.MAIN_ADSERVER_DURATION, String.valueOf(propertyType), duration);
        }
        if (imageUtil != null) {
            imageUtil.dismissDialog();
        }
    }

    /**
     * Turns accelerometer readings into a screen angle and switches between portrait, landscape
     * and reverse landscape, keeping exactly one of the three states set.
     */
    private class WebSensorEventListener implements SensorEventListener {
        private boolean isReverseLandscape = false;
        private boolean isLandscape = false;
        private int angle = -1;

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (rotationEnabled && sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Rotation is paused while the share panel is open.
                if (shareManager != null && shareManager.isShowing()) {
                    return;
                }

                // 检查 Accelerometer 是竖直还是水平
                float x = sensorEvent.values[0];

                float y = sensorEvent.values[1];

                float z = sensorEvent.values[2];
                // 设备方向是否为竖直方向：
                if ((x * x + y * y) * 4 >= z * z) {
                    // The angle is updated only when gravity's x–y part is at least half of z, so
                    // it keeps its last value while the device lies nearly flat. The atan2 result
                    // is turned into degrees: x=9.8, y=0 gives 90; x=0, y=9.8 gives 180; x=−9.8,
                    // y=0 gives −90, which normalizes to 270.
                    angle = 90 - Math.round(((float) Math.atan2(-y, x)) * 57.29577957855f);
                    // Normalize to 0 - 359 range
                    while (angle >= 360) {
                        angle -= 360;
                    }

                    while (angle < 0) {
                        angle += 360;
                    }
                }

                // Each orientation has a window of 15 degrees either side of 90, 270 and 180;
                // angles between the windows change nothing, so small tilts near a border do not
                // switch.
                if (angle > 75 && angle < 105) {
                    // Switches only on an actual change from another orientation, so repeated
                    // readings in the same window do not request the orientation again.
                    if (!isLandscape && (portrait || isReverseLandscape)) {
                        // 正面横向
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                        portrait = false;
                        isReverseLandscape = false;

                        isLandscape = true;
                        setLandScapOritation();
                    }
                } else if (angle > 255 && angle < 285) {
                    if (!isReverseLandscape && (portrait || isLandscape)) {
                        // 反向横向
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

                        portrait = false;
                        isLandscape = false;
                        isReverseLandscape = true;
                        setLandScapOritation();
                    }
                } else if (angle > 165 && angle < 195) {
                    // Returning to portrait requires having been in a landscape mode; the starting
                    // portrait state never triggers it.
                    if (!portrait && (isLandscape || isReverseLandscape)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        isLandscape = false;
                        isReverseLandscape = false;

                        portrait = true;
                        setProtraitOritation();
                    }
                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Nothing
        }
    }

    /**
     * Scroll offset from title_offset_y at which the title switches to the dark style; -1 turns
     * the scroll switch off.
     */
    private int titleOffsetY = -1;

    /**
     * Handles the one message posted in onCreate, on the looper of the thread that built the
     * activity.
     */
    private Handler pendingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initViews();
            handleIntent(getIntent());
            setTitleFromIntent();
        }
    };

    /**
     * Landscape layout for each titleBarType. Cover mode goes fullscreen with a translucent status
     * bar and puts the page at the top. Default goes fullscreen with the page just under the title
     * bar, with no status bar gap. No-title-bar mode changes nothing.
     */
    public void setLandScapOritation() {
        if (webView == null) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
        switch (titleBarType) {
            case COVER_TITLE_BAR:
                // 让主视图的布局进入全屏模式，不然的话接下来的webview 的对齐方式很麻烦
                if (DeviceTool.isKitKatOrLater()) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                titleBar.setMatchStatusBar(false);
                titleBar.requestLayout();

                lp.topMargin = 0;
                webView.setLayoutParams(lp);
                webView.requestLayout();
                break;
            case NO_TITLE_BAR:

                break;
            case DEFAULT:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                titleBar.setMatchStatusBar(false);
                titleBar.requestLayout();
                lp.topMargin = titleBarHeight;
                webView.setLayoutParams(lp);
                webView.requestLayout();
                break;
            default:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                titleBar.setMatchStatusBar(false);
                titleBar.requestLayout();
                lp.topMargin = titleBarHeight;
                webView.setLayoutParams(lp);
                webView.requestLayout();

                break;
        }
    }

    /**
     * Portrait counterpart: leaves fullscreen; cover mode puts the page at the top, and default
     * puts it below the title bar plus the status bar.
     */
    public void setProtraitOritation() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
        switch (titleBarType) {
            case COVER_TITLE_BAR:
                // 退出全屏模式
                if (DeviceTool.isKitKatOrLater()) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                lp.topMargin = 0;
                webView.setLayoutParams(lp);
                webView.requestLayout();
                break;
            case NO_TITLE_BAR:
                break;
            case DEFAULT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                lp.topMargin = titleBarHeight + DeviceTool.getStatusBarHeight();
                webView.setLayoutParams(lp);
                webView.requestLayout();
                break;
            default:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                lp.topMargin = titleBarHeight + DeviceTool.getStatusBarHeight();
                webView.setLayoutParams(lp);
                webView.requestLayout();

                break;
        }
    }

    /**
     * When there is history, a close button is shown; it logs the click and finishes the activity
     * at once, skipping the rest of the history.
     */
    private void updateCloseButton(WebView view) {
        if (view.canGoBack()) {
            titleBar.setRightIcon(R.drawable.icon_close_title_bar, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftInput();
                    JSONObject pro = EventParams.getProperty(currentUrl);
                    EventManager.getInstance().onEventWithProperty(EVENT_TAG.H5_CLOSE_CLICK, targetUrl, pro);
                    finish();
                }
            });
        } else {
            titleBar.hideRightIcon();
        }
    }

    /**
     * 打开图片选择
     */
    private void openPhotoPicker() {
        // Limits the pick to one image; the crop aspect and output values are all 0.
        GalleryOptions.Builder builder = new GalleryOptions.Builder();
        builder.limit(1);
        builder.single(true);

        GalleryOptions galleryOptions = builder.build();
        CropOptions.Builder cropBuild = new CropOptions.Builder();
        cropBuild.aspectX(0);
        cropBuild.aspectY(0);
        cropBuild.outputX(0);
        cropBuild.outputY(0);
        CropOptions cropOptions = cropBuild.build();
        PhotoActivity.takePhoto(this, DeviceTool.getStringById(R.string.select_photo), galleryOptions, cropOptions);
    }

    /**
     * 去除掉url中不需要的参数
     *
     * @param url   要处理的url
     * @param names 要去除的参数名
     * @return 处理后的url
     */
    public static String removeParams(String url, String[] names) {
        // Removes each named query parameter together with its value and a trailing "&", then
        // strips any "?" or "&" left at the end. "a?x=1&y=2" with {"y"} becomes "a?x=1&" and then
        // "a?x=1"; with {"x","y"} it becomes "a?" and then "a". Names are joined into the regex
        // without quoting, so they act as patterns.
        if (TextUtils.isEmpty(url) || names == null || names.length == 0) {
            return url;
        }

        StringBuffer regex = new StringBuffer();
        regex.append("(");
        for (int i = 0; i < names.length; i++) {
            regex.append(names[i]).append("|");
        }
        regex.deleteCharAt(regex.length() - 1);
        regex.append(")");
        String regexParam = regex.toString();

        url = url.replaceAll("(?<=[\\?&])" + regexParam + "=[^&]*&?", "");
        url = url.replaceAll("(\\?|&+)$", "");
        return url;
    }
}
