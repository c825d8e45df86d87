/*
 * Runs the launch splash: a background splash, then an online or local splash ad if one is usable,
 * then hands the current permission state to the host. A Handler paces the flow.
 * scheduleSplashShow posts MSG_SHOW_SPLASH after 800 ms, and setSplashAd, setLocalSplashAd or a
 * failed third-party load can fire that message early or swap it for MSG_TIME_OUT. The normal
 * exits end in dispatchPermissionCallback, which clears pending messages, reports start-up timing
 * and destroys the ad view. Lifecycle and permission callbacks are forwarded to
 * TableScreenFragmentControl. The package-private handle* and createSplashView methods are not
 * called inside this class. The agreement dialog and the first-run layers hold the flow until the
 * user accepts.
 */
package com.dradenix.mjweather;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJFragment;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.splash.activity.SplashVideoActivity;
import com.dradenix.mjad.splash.data.AdMojiSplash;
import com.dradenix.mjad.splash.data.AdSplashVideo;
import com.dradenix.mjad.splash.view.SplashAdView;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjweather.helper.AgreementHelper;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.group.PermissionGroupCompat;
import com.dradenix.dorsaren.MJSceneManager;
import com.garvenia.area.AreaManagePrefer;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏fragment
 * 闪屏--》广告--》权限结果分发
 */
public class TableScreenFragment extends MJFragment implements SplashAdView.OnFinishListener {
    private static final String TAG = "TableScreenFragment";

    /**
     * Host activity captured in onCreate; it stays null if no activity was attached then. It is
     * used to pass the splash type and for the hasAreas check before the exit fade.
     */
    private MainActivity mainActivity;

    private AdMojiSplash localSplashAd;//本地闪屏广告
    /**
     * Stays "none" unless the MSG_SHOW_SPLASH handler sets "gdt" or "moji". It is handed to the
     * host and used as the label of the start-time event.
     */
    private String splashType = "none";

    private SplashAdView splashAdView;
    private static final int MSG_SHOW_SPLASH = 0x0B;//展示广告
    private static final int MSG_TIME_OUT = 0x0C;//跳过或者广告曝光超时
    /**
     * The handler holds the fragment only weakly, so a queued delayed message does not keep a
     * detached fragment alive; messages that arrive after collection are ignored.
     */
    private Handler handler = new MyHandler(this);
    /**
     * When true, shouldShowSplashAd defers to the stored ad preference. Both setSplashAd and
     * setLocalSplashAd overwrite it, so the later call wins.
     */
    private boolean adPreferenceRequired;

    /**
     * Set by setSplashAd. splashBid is the key passed to every AdStatistics call in this class.
     */
    private AdMojiSplash splashAd;
    private String splashBid;


    private DefaultPrefer prefer = new DefaultPrefer();
    private MJDialog agreementDialog;

    private View portraitPermissionView;
    private View landscapePermissionView;
    private ViewStub firstPermissionStub;
    private ViewStub firstPermissionStubLand;


    // 记录Activity是否处于onPause状态
    private boolean isPaused;
    // 记录权限申请的结果
    private Boolean isGrantedResult = null;
    // 埋点属性
    private boolean eventPropertyOne = false;
    private boolean eventPropertyThree = false;
    private boolean eventPropertyTwo = false;
    /**
     * True when the splash ended through a click. Written by handleSplashFinish and read by the
     * MSG_TIME_OUT branch to choose between the exit fade and an immediate dispatch.
     */
    private  boolean   isClick ;
    // 代理类
    private TableScreenFragmentControl fragmentControl = new TableScreenFragmentControl(this);
    //三个权限的状态
    private PermissionEntity permissionEntity = new PermissionEntity(false, false, false);

    /**
     * Set by setSplashAd even when the ad is null. From then on the handler skips the local-ad
     * branch, and setLocalSplashAd is allowed to act.
     */
    private boolean hasSplashAdRequest;
    /** 是否加载了第三方广告 */
    private boolean isLoadThirdAd;
    /**
     * Keeps the third-party load to one run, whether createSplashView or setSplashAd reaches
     * loadThirdPartyAd first.
     */
    private boolean thirdAdLoaded;
    /**
     * Read by handleSplashFinish, so a video exit dispatches without the fade, and by onStop,
     * which hides this view.
     */
    private boolean isSplashVideoShown;//是否已跳转闪屏视频

    /**
     * For request 334, location changes state only when the result list holds both of these
     * entries.
     */
    public static final String[] LOCATION_PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};
    public static final String[] PHONE_STATE_PERMISSIONS = {"android.permission.READ_PHONE_STATE"};

    static {
        //存储权限
        String[] storagePermissions = PermissionGroupCompat.STORAGE;
    }

    private String[] permissions;

    /**
     * Static, with a weak reference, so messages waiting in the queue hold no strong link to the
     * fragment. Each branch first removes other queued copies of its own message.
     */
    private static class MyHandler extends Handler {
        private WeakReference<TableScreenFragment> fragmentRef;

        public MyHandler(TableScreenFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TableScreenFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case MSG_TIME_OUT:
                    if (fragment != null) {
                        //超时处理
                        fragment.handler.removeMessages(MSG_TIME_OUT);
                        if(!fragment.isClick){
                            //未曾点击
                            fragment.playSplashExitAnimation();
                        }else{
                            fragment.dispatchPermissionCallback();
                        }
                    }
                    break;
                case MSG_SHOW_SPLASH:
                    if (fragment != null) {
                        //**********判断显示闪屏广告************
                        fragment.handler.removeMessages(MSG_SHOW_SPLASH);
                        if (fragment.splashAdView != null) {
                            //闪屏或广告
                            if (fragment.hasSplashAdRequest && fragment.splashAd != null //存在广告情况下--第三方或者自主
                                    && fragment.splashAd.isValid()
                                    && (fragment.isLoadThirdAd || fragment.splashAd.isHasFile()
                                    || fragment.splashAd.isSmallThirdGdtAd()) //有曝光时间  或者是小优量汇广告
                                    ) {//*****************显示线上广告************
                                // Online branch. It needs a request, a valid ad, and content ready
                                // to show: either a third-party load flagged as loaded, a
                                // downloaded file, or isSmallThirdGdtAd true.
                                MJLogger.debug(TAG, "sea--splash--handle over-show request ad--IsLoadThirdAd:" + fragment.isLoadThirdAd+", "+fragment.splashAd.isSmallThirdGdtAd());
                                fragment.splashAdView.showAd(fragment.splashAd, fragment.isLoadThirdAd);
                                // The statistic and the type label follow the same flags: the
                                // third-party or isSmallThirdGdtAd case counts as "gdt",
                                // everything else as "moji".
                                if (fragment.isLoadThirdAd || fragment.splashAd.isSmallThirdGdtAd()) { //有曝光时间 或者是小优量汇广告
                                    AdStatistics.getInstance().onThirdAdShow(fragment.splashBid);
                                    fragment.splashType = "gdt";
                                } else {
                                    AdStatistics.getInstance().onMojiAdShow(fragment.splashBid);
                                    fragment.splashType = "moji";
                                }
                                // Reports start-up time at first ad exposure. The marker then
                                // becomes -2, so the report made during the later dispatch is
                                // skipped.
                                fragment.reportSplashStartTime(true);
                            } else if (!fragment.hasSplashAdRequest
                                    && fragment.localSplashAd != null
                                    && fragment.localSplashAd.isValid()) {//**********显示本地广告************
                                // The local ad is used only while no online request has arrived.
                                // Once setSplashAd has run, even an unusable online ad blocks this
                                // branch, and the flow falls through to dispatch.
                                MJLogger.debug(TAG, "sea--splash--handle over-show local ad--IsLoadThirdAd:" + fragment.isLoadThirdAd);
                                fragment.splashAdView.setData(fragment.localSplashAd);
                                AdStatistics.getInstance().onLocalAdShow(fragment.splashBid);
                                fragment.splashType = "moji";
                                fragment.reportSplashStartTime(true);
                            } else {//**************不显示闪屏或广告--直接关闭**************
                                MJLogger.debug(TAG, "sea--splash--handle over-no ad data");
                                fragment.dispatchPermissionCallback();
                                AdStatistics.getInstance().onNoAdData(fragment.splashBid);
                            }
                        } else {//*****************没有闪屏视图--不显示广告---闪屏被关闭**********
                            // splashAdView is null before createSplashView has run and after
                            // dispatchPermissionCallback has destroyed it.
                            MJLogger.debug(TAG, "sea--splash--handle over- no permission");
                            fragment.dispatchPermissionCallback();
                            AdStatistics.getInstance().onNoSplashView(fragment.splashBid);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 用于判断是否可以显示闪屏或广告
     */
    private boolean shouldShowSplashAd() {
        // Example: adPreferenceRequired false returns true without reading any preference. When it
        // is true, the result is whatever MojiAdPreference reports.
        if (!adPreferenceRequired) {//不需要广告偏好则直接显示
            return true;
        }
        final MojiAdPreference adPreference = new MojiAdPreference();
        if (adPreferenceRequired) {
            return adPreference.isAdPreferenceEnabled();
        } else {
            return false;
        }
    }

    /**
     * 分发权限
     */
    private void dispatchPermissionCallback() {
        // While paused, the dispatch is only recorded. onResume sees the non-null isGrantedResult
        // and calls this method again, so the host gets the result once the fragment is back in
        // the foreground.
        if (isPaused) {
            isGrantedResult = true;
            return;
        }
        AdStatistics.getInstance().onSplashEnd(splashBid);
        if (handler != null) {
            // Clearing every pending show and timeout message stops a queued message from running
            // the splash exit a second time.
            handler.removeCallbacksAndMessages(null);
        }
        // Covers exits where no ad was shown. If an ad already reported timing, this call only
        // refreshes the host's splash type.
        reportSplashStartTime(false);
        // A MainActivity host receives the event through a direct call; any other host gets it
        // through EventBus. Both paths wrap the same shared permissionEntity.
        if (null != getActivity() && getActivity() instanceof MainActivity) {
            MJLogger.debug("zdxsplashbid", "doPermissionCallback using instance --》  ((MainActivity)getActivity()).processPermission ");
            ((MainActivity) getActivity()).processPermission(new PermissionChangeEvent(permissionEntity));
        } else {
            MJLogger.debug("zdxsplashbid", "doPermissionCallback using using eventbus ");
            EventBus.getDefault().post(new PermissionChangeEvent(permissionEntity));
        }
        // Nulling the destroyed view sends any later MSG_SHOW_SPLASH down the no-view branch.
        if (null != splashAdView) {
            splashAdView.destroy();
            splashAdView = null;
        }
    }

    private void reportSplashStartTime(boolean isAdSplash) {
        // This runs on every call, even after timing was reported, so the host always holds the
        // latest splash type.
        if (null != mainActivity) {
            mainActivity.setSplashType(splashType);
        }
        // sStartTimeSplash works as a marker. -2 means timing was already reported and skips the
        // rest. -1 reports a duration of -1. Any other value is added to the time elapsed since
        // MainActivity.sOnCreateTime.
        if (MJApplication.sStartTimeSplash != -2L) {
            List<AreaInfo> list = MJAreaManager.getAllAreas();
            // myLoc is the number of saved areas, or 0 when the area list is null.
            int myLoc = 0;
            if (list == null) {
                myLoc = 0;
            } else {
                myLoc = list.size();
            }
            if (MJApplication.sStartTimeSplash != -1L && MainActivity.sOnCreateTime != 0) {
                String platform = Build.MODEL;
                // Example: now = 10,800, sOnCreateTime = 10,000 and sStartTimeSplash = 300 give
                // 10,800 - 10,000 + 300 = 1,100.
                long startDuration = System.currentTimeMillis() - MainActivity.sOnCreateTime + MJApplication.sStartTimeSplash;
                EventManager.getInstance().onEventWithDuration(EVENT_TAG.APPLICATION_START_TIME_SPLASH, splashType, startDuration,
                        EventParams.getProperty(myLoc, platform));
                MJLogger.debug(TAG, "eventStartUp: start time is " + startDuration + ", process start time is " + MJApplication.sStartTimeSplash);

            } else {
                EventManager.getInstance().onEventWithDuration(EVENT_TAG.APPLICATION_START_TIME_SPLASH, splashType, -1L, EventParams.getProperty(myLoc, Build.MODEL));
            }
            // Set after either kind of report, so later calls skip timing until something else
            // resets the marker.
            MJApplication.sStartTimeSplash = -2L;
        }
    }

    void reportSplashShowType(Bundle data) {
        EventManager.getInstance().onEventWithValue(EVENT_TAG.NEW_AD_SPLASH_SHOW_TYPE, "3");
    }

    void scheduleSplashShow() {
        // The 800 ms delay is the window in which setSplashAd, setLocalSplashAd or a failed
        // third-party load may fire the message early or replace it with a timeout. The agreement
        // dialog's accept button calls this.
        handler.sendEmptyMessageDelayed(MSG_SHOW_SPLASH, 800L);
    }

    /**
     * 闪屏结束
     */
    @Override
    public void onSplashFinish(boolean isClick) {
        // Landscape is checked on the system Resources configuration, not on this fragment's own
        // resources.
        fragmentControl.setUserVisible(isClick);
        if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            MJSceneManager.getInstance().refreshScreen();
        }
    }

    /**
     * 结束并播放闪屏视频
     */
    @Override
    public void onSplashVideo(AdSplashVideo adSplashVideo) {
        // Without a video or a context, the splash ends as a non-click.
        if (adSplashVideo == null || getContext() == null) {
            fragmentControl.setUserVisible(false);
            return;
        }
        // Set before launching, so handleSplashFinish dispatches directly and onStop hides this
        // view while the video is on top.
        isSplashVideoShown = true;
        Intent videoIntent = new Intent(getContext(), SplashVideoActivity.class);
        Bundle bundle = new Bundle(5);
        bundle.putSerializable("ad_splash", adSplashVideo);
        bundle.putBoolean("if_show_default", true);
        videoIntent.putExtras(bundle);
        // resolveActivity guards the launch; if no activity handles the intent, the splash ends as
        // a non-click. RESULT_FIRST_USER doubles as the request code that onActivityResult
        // matches.
        if (videoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(videoIntent, Activity.RESULT_FIRST_USER);
            getActivity().overridePendingTransition(R.anim.ad_activity_alpha_in, R.anim.empty_instead_time_0);
        } else {
            fragmentControl.setUserVisible(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MJLogger.debug(TAG, "TableScreenFragment--onActivityResult--requestCode:"
                + requestCode + "--resultCode:" + resultCode);
        // The video activity's result ends the splash as a non-click. Other results
        // leave the splash state unchanged.
        if (requestCode == Activity.RESULT_FIRST_USER && resultCode == SplashVideoActivity.VIDEO_RESULT_CODE) {
            if (fragmentControl != null) {
                fragmentControl.setUserVisible(false);
            }
        }
        if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            MJSceneManager.getInstance().refreshScreen();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 配置改变时，重新布局
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (portraitPermissionView != null && portraitPermissionView.getVisibility() == View.VISIBLE) {
                showLandscapePermissionLayer();
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (landscapePermissionView != null && landscapePermissionView.getVisibility() == View.VISIBLE) {
                showPortraitPermissionLayer();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity here, since the cast throws otherwise.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mainActivity = (MainActivity) activity;
        }
        fragmentControl.dispatchCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return fragmentControl.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by dispatchPermissionCallback and playSplashExitAnimation to defer the exit until
        // onResume.
        isPaused = true;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        fragmentControl.onPermissionsDenied(requestCode, perms);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        fragmentControl.onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before replaying, because dispatchPermissionCallback would defer
        // again while it is still true.
        isPaused = false;
        MJLogger.debug(TAG, " isGranted: " + isGrantedResult);
        if (isGrantedResult != null) {
            dispatchPermissionCallback();
            // Reset so that a later resume does not dispatch a second time.
            isGrantedResult = null;
        }
    }


    /**
     * 设置闪屏ID
     */
    public void setSplashBid(String splashBid) {
        this.splashBid = splashBid;
    }


    /**
     * 设置闪屏广告信息
     */
    public void setSplashAd(AdMojiSplash splashAd, String splashBid, boolean adPreferenceRequired) {
        // Example: a valid ad that is not full-screen, with MSG_SHOW_SPLASH pending, fires the
        // show at once. A null or invalid ad with the message pending sends MSG_TIME_OUT instead.
        // With nothing pending, the fields are only stored, and the delayed message reads them
        // later.
        this.splashAd = splashAd;
        this.splashBid = splashBid;
        this.adPreferenceRequired = adPreferenceRequired;
        hasSplashAdRequest = true;
        if (this.splashAd != null && this.splashAd.isValid() && shouldShowSplashAd()) {//有可用广告
            // A full-screen third-party ad has to be loaded into the view first. If the view does
            // not exist yet, createSplashView starts the load when it builds the view.
            if (splashAdView != null && this.splashAd.isThirdGdtFullScreenAd()) {//大图--初始化后调起广告
                loadThirdPartyAd();
            } else if (!this.splashAd.isThirdGdtFullScreenAd() && handler.hasMessages(MSG_SHOW_SPLASH)) {//播放墨迹广告
                handler.removeMessages(MSG_SHOW_SPLASH);
                MJLogger.debug(TAG, "sea--splash--hander exist--show moji ad");
                handler.sendEmptyMessage(MSG_SHOW_SPLASH);
            }
        } else {//没广告
            MJLogger.debug("zdxtest", "APPLICATION_START not has ad");
            if (handler.hasMessages(MSG_SHOW_SPLASH)) {
                handler.removeMessages(MSG_SHOW_SPLASH);
                MJLogger.debug(TAG, "sea--splash--hander exist--noAd");
                handler.sendEmptyMessage(MSG_TIME_OUT);
            }
        }
    }


    /**
     * 设置本地闪屏广告信息
     */
    public void setLocalSplashAd(AdMojiSplash localSplashAd, boolean adPreferenceRequired) {
        // Acts only after the online request has arrived. Before that, the local ad is just
        // stored, and the handler's local branch uses it when the delayed message fires.
        this.adPreferenceRequired = adPreferenceRequired;
        this.localSplashAd = localSplashAd;
        if (hasSplashAdRequest) {
            // Each ad fails if it is null, invalid or blocked by the ad preference. When both
            // fail, a pending show is swapped for an immediate timeout.
            if ((splashAd == null || !splashAd.isValid() || !shouldShowSplashAd())
                    && (this.localSplashAd == null || !this.localSplashAd.isValid()
                    || !shouldShowSplashAd())) {//线上和本地广告均不可用
                if (handler.hasMessages(MSG_SHOW_SPLASH)) {
                    MJLogger.debug("zdxtest", "sea--splash--hander exist-no local ad");
                    handler.removeMessages(MSG_SHOW_SPLASH);
                    handler.sendEmptyMessage(MSG_TIME_OUT);
                    AdStatistics.getInstance().onNoAdData(splashBid);
                }
            }
        }

    }

    /**
     * 显示服务协议对话框
     */
    public void showAgreementDialog(final boolean isAdRequestSuccess) {
        // Does nothing without an activity or once the agreement flag has been stored.
        final Activity activity = getActivity();
        if (activity == null) return;
        if (prefer.isTutorialAgreeShown()) return;
        // A dialog left from an earlier call is dismissed, so only one copy stays on screen.
        final MJDialog existDialog = agreementDialog;
        if (existDialog != null) {
            existDialog.dismiss();
        }
        Context context = AppDelegate.getAppContext();
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_agreement, null);
        TextView contentView = dialogContent.findViewById(R.id.content);
        Button btnAgree = dialogContent.findViewById(R.id.agree);
        String prefix = DeviceTool.getStringById(R.string.dialog_agreement_content_prefix);
        String agreeService = DeviceTool.getStringById(R.string.dialog_agreement_content_agree_service);
        String agreePrivacy = DeviceTool.getStringById(R.string.dialog_agreement_content_agree_privacy);
        String agreeAnd = DeviceTool.getStringById(R.string.dialog_agreement_content_agree_and);
        String suffix1 = DeviceTool.getStringById(R.string.dialog_agreement_content_suffix_1);
        String suffix2 = DeviceTool.getStringById(R.string.dialog_agreement_content_suffix_2);
        String suffix3 = DeviceTool.getStringById(R.string.dialog_agreement_content_suffix_3);
        // The text is assembled as prefix, service link, joiner, privacy link, suffix1, coloured
        // suffix2, suffix3. Each span runs from the length recorded before its segment to the
        // current end.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(prefix);
        int start = ssb.length();
        int linkColor = DeviceTool.getColorById(R.color.mj_dialog_btn_color_selector);
        ssb.append(agreeService);
        ssb.setSpan(new AgreementHelper.AgreementSpan(linkColor, false) {
            @Override
            public void onClick(View widget) {
                AgreementHelper.showUserAgreement(activity);
            }
        }, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(agreeAnd);
        int aStart = ssb.length();
        ssb.append(agreePrivacy);
        ssb.setSpan(new AgreementHelper.AgreementSpan(linkColor, false) {
            @Override
            public void onClick(View widget) {

                AgreementHelper.showPrivacyPolicy(activity);
            }
        }, aStart, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(suffix1);
        int suffix2Start = ssb.length();
        ssb.append(suffix2);
        ssb.setSpan(new ForegroundColorSpan(linkColor), suffix2Start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(suffix3);

        // TextView的ClickableSpan生效配置
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // 禁止TextView的背景高亮
        contentView.setHighlightColor(DeviceTool.getColorById(R.color.transparent));
        contentView.setText(ssb);
        MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(activity);
        builder.setCustomView(dialogContent);
        final MJDialog dialog = builder.build();
        // Accepting stores the flag first and then starts the 800 ms splash timer, so the splash
        // flow waits on this button.
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                prefer.setTutorialAgreeShown();
                MJLogger.debug("zdxsplashbid", "onViewCreated 2  " + isAdRequestSuccess);
                scheduleSplashShow();
                EventManager.getInstance().onEvent(EVENT_TAG.MAIN_WEATHER_AGREEMENT_BOTTON_CK);
            }
        });
        // Outside taps and cancel are blocked, so the back key reaches the listener below, which
        // closes the app instead of skipping the agreement.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Matching only ACTION_DOWN runs the exit once per back press.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    exitApp();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
        // Kept so that a repeat call can dismiss it.
        agreementDialog = dialog;
    }

    /**
     * 彻底退出应用
     */
    private void exitApp() {
        Activity activity = getActivity();
        if (activity != null) {
            // finishAffinity closes this activity together with the activities below it in the
            // task that share its affinity.
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finishAffinity();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        fragmentControl.refreshContent();
        // Hidden while the video activity covers it, so the old splash is not seen again on
        // return.
        if (isSplashVideoShown && getView() != null) {
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The control's onResume step runs when the view is created, not on each fragment resume.
        fragmentControl.onResume();
    }

    @NonNull
    View createSplashView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tablescreen, container, false);
        firstPermissionStub = view.findViewById(R.id.first_permission_layout_stub);
        firstPermissionStubLand = view.findViewById(R.id.first_permission_layout_stub_land);
        view.setBackgroundResource(R.drawable.splash_layers);
        splashAdView = view.findViewById(R.id.sav_splash_ad);
        // Forces the ad view to the full screen width, whatever the layout specifies.
        splashAdView.getLayoutParams().width = DeviceTool.getScreenWidth();
        splashAdView.setActivity(getActivity());
        splashAdView.setOnFinishListener(this);
        // Pairs with setSplashAd. Whichever of the two runs second finds both the ad and the view,
        // and thirdAdLoaded keeps the load to one.
        if (hasSplashAdRequest && splashAd != null && splashAd.isThirdGdtFullScreenAd()) {
            loadThirdPartyAd();
        }
        return view;
    }

    /**
     * 加载第三方闪屏
     */
    private void loadThirdPartyAd() {
        // Example: when setSplashAd and createSplashView both reach here, the second call finds
        // thirdAdLoaded true and returns.
        if (!thirdAdLoaded) {
            thirdAdLoaded = true;
            long time = System.currentTimeMillis();
            MJLogger.debug("tonglei---", "time1 " + time);
            splashAdView.loadThirdAd(splashAd, new SplashAdView.OnLoadThirdAdListener() {
                @Override
                public void onLoadFailed(int errorCode) {
                    isLoadThirdAd = false;
                    // An error code of -1 is reported without a code; any other value is reported
                    // with it.
                    if (errorCode == -1) {
                        AdStatistics.getInstance().onThirdAdLoadFailed(splashBid);
                    } else {
                        AdStatistics.getInstance().onThirdAdLoadFailedWithCode(splashBid, String.valueOf(errorCode));
                    }
                    MJLogger.debug(TAG, "sea--splash--LoadThirdAdFailed");
                    // On failure, a pending show fires at once instead of waiting out the delay.
                    // The handler then shows the ad from its own file or isSmallThirdGdtAd, or
                    // falls through to dispatch.
                    if (handler.hasMessages(MSG_SHOW_SPLASH)) {
                        handler.removeMessages(MSG_SHOW_SPLASH);
                        MJLogger.debug(TAG, "sea--splash--hander exist--go to hander show ad");
                        handler.sendEmptyMessage(MSG_SHOW_SPLASH);
                    }
                }
            });
            MJLogger.debug("tonglei---", "time " + (System.currentTimeMillis() - time) + "  " + System.currentTimeMillis());
        }
    }
    /******************************权限相关********************************/


    /**
     * 错误权限处理
     */
    void handlePermissionsDenied(int requestCode, List<String> perms) {
        // Request codes map to flags: 332 is phone state, 333 is storage, and 334 is a combined
        // request checked entry by entry.
        switch (requestCode) {
            case 332:
                permissionEntity.phoneStateGranted = false;
                break;
            case 333:
                permissionEntity.storageGranted = false;
                break;
            case 334:
                // Location is marked denied only when both location entries are in the list; a
                // single denied entry leaves the flag unchanged.
                if (perms.containsAll(Arrays.asList(LOCATION_PERMISSIONS))) {
                    permissionEntity.locationGranted = false;
                    reportCityPromptSetting(1);
                }
                if (perms.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    permissionEntity.storageGranted = false;
                }
                // Read storage is only considered on API levels above ICE_CREAM_SANDWICH_MR1.
                if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) && (perms.contains("android.permission.READ_EXTERNAL_STORAGE"))) {
                    permissionEntity.storageGranted = false;
                }

                if (perms.contains("android.permission.READ_PHONE_STATE")) {
                    permissionEntity.phoneStateGranted = false;
                }
                break;
            default:
                break;
        }
        MJLogger.debug("dddddd", "onPermissionsDenied perms:" + perms);
        // A denial ends the splash here only while storage is not granted. With storage already
        // granted, this path does not dispatch.
        if (!isStoragePermitted(permissionEntity)) {
            checkPermissionStatus(false);
        }
    }

    void handlePermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 332:
                permissionEntity.phoneStateGranted = true;
                break;
            case 333:
                permissionEntity.storageGranted = true;
                break;
            case 334:

                // Same grouping as the denial path: location becomes granted only when both
                // location entries are present.
                if (perms.containsAll(Arrays.asList(LOCATION_PERMISSIONS))) {
                    permissionEntity.locationGranted = true;
                    reportCityPromptSetting(2);
                }
                // 写存储权限需同时拿到读存储权限才算存储授权成功
                if (perms.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    // At or below ICE_CREAM_SANDWICH_MR1, read storage is not checked, so write
                    // alone sets the flag.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        if (perms.contains("android.permission.READ_EXTERNAL_STORAGE")) {
                            permissionEntity.storageGranted = true;
                        }
                    } else {
                        permissionEntity.storageGranted = true;
                    }
                }

                if (perms.contains("android.permission.READ_PHONE_STATE")) {
                    permissionEntity.phoneStateGranted = true;
                }
                break;
            default:
                break;
        }
        MJLogger.debug("dddddd", "onPermissionsGranted perms:" + perms);
        // Unlike the denial path, any grant result dispatches.
        checkPermissionStatus(true);
    }

    /**
     * 检查权限状态并分发
     */
    private void checkPermissionStatus(boolean checkPermissionFailNeedPop) {
        MJLogger.debug("dddddd", "checkPermissionStatus ready2run");
        dispatchPermissionCallback();
    }

    private void proceedAfterAgreement() {
        // Shared by both agree buttons and the confirm dialog's positive button. It blocks the
        // calling thread for 100 ms, which for these click handlers is the UI thread.
        new DefaultPrefer().setTutorialAgreeShown();
        SystemClock.sleep(100);
        resetAreaManageState();
        // Dispatches only when there is no permissions array, or it is empty.
        if (permissions == null || permissions.length == 0) {
            dispatchPermissionCallback();
        }
    }

    /**
     * 重置本地维护的城市管理状态
     */
    private void resetAreaManageState() {
        // Both flags go back to false, so city management starts from a state with no location
        // deleted or moved.
        AreaManagePrefer.getInstance().setHasDeletedLocation(false);
        AreaManagePrefer.getInstance().setHasMovedLocation(false);
    }


    /**
     * 上报城市定位打开关闭埋点
     */
    private void reportCityPromptSetting(int status) {
        // 1 is sent for a location denial and 2 for a grant.
        EventManager.getInstance().onEventWithValue(EVENT_TAG.CITY_PROMPT_SETTING, "" + status);
    }

    /**
     * 显示竖版引导页
     */
    public void showPortraitPermissionLayer() {
        // The landscape twin is hidden first, so only one layer is visible.
        if (landscapePermissionView != null) {
            landscapePermissionView.setVisibility(View.GONE);
        }
        // A ViewStub can inflate only once, so the inflated view is cached and reused on later
        // calls.
        if (portraitPermissionView == null) {
            portraitPermissionView = firstPermissionStub.inflate();
        }
        portraitPermissionView.setVisibility(View.VISIBLE);

        // Text, background and listeners are set again on each call, replacing those from an
        // earlier display.
        TextView tvServiceAndPrivacy = portraitPermissionView.findViewById(R.id.tv_service_and_privacy);
        View readyButton = portraitPermissionView.findViewById(R.id.btn_first_permission_ready);
        View closeButton = portraitPermissionView.findViewById(R.id.btn_first_permission_close);
        setAgreementText(tvServiceAndPrivacy);
        readyButton.setBackground(new MJStateDrawable(R.drawable.first_permission_button_bg, 1));
        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped while Utils.canClick returns false.
                if (!Utils.canClick()) {
                    return;
                }
                proceedAfterAgreement();
                try {
                    JSONObject object = new JSONObject();
                    // Both buttons on both layers send the same three property flags with their
                    // event.
                    object.put("property1", eventPropertyOne);
                    object.put("property2", eventPropertyTwo);
                    object.put("property3", eventPropertyThree);
                    EventManager.getInstance().onEventWithParams(EVENT_TAG.MAIN_NEW_SPLASH_AGREE_CK, "", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.canClick()) {
                    return;
                }
                // Disagreeing does not exit; it opens a confirm dialog whose positive button still
                // proceeds.
                showDoubleConfirmDialog(v.getContext());
                try {
                    JSONObject object = new JSONObject();
                    object.put("property1", eventPropertyOne);
                    object.put("property2", eventPropertyTwo);
                    object.put("property3", eventPropertyThree);
                    EventManager.getInstance().onEventWithParams(EVENT_TAG.MAIN_NEW_SPLASH_DISAGREE_CK, "", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Reported on each call, including re-shows after rotation.
        EventManager.getInstance().onEvent(EVENT_TAG.MAIN_NEW_SPLASH_LAYER_SW);
    }

    /**
     * 显示横版引导页
     */
    public void showLandscapePermissionLayer() {
        // Mirror of showPortraitPermissionLayer for the landscape stub; a change to either should
        // be made to both.
        if (portraitPermissionView != null) {
            portraitPermissionView.setVisibility(View.GONE);
        }
        if (landscapePermissionView == null) {
            landscapePermissionView = firstPermissionStubLand.inflate();
        }
        landscapePermissionView.setVisibility(View.VISIBLE);

        TextView tvServiceAndPrivacy = landscapePermissionView.findViewById(R.id.tv_service_and_privacy);
        View readyButton = landscapePermissionView.findViewById(R.id.btn_first_permission_ready);
        View closeButton = landscapePermissionView.findViewById(R.id.btn_first_permission_close);
        setAgreementText(tvServiceAndPrivacy);
        readyButton.setBackground(new MJStateDrawable(R.drawable.first_permission_button_bg, 1));
        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.canClick()) {
                    return;
                }
                proceedAfterAgreement();
                try {
                    JSONObject object = new JSONObject();
                    object.put("property1", eventPropertyOne);
                    object.put("property2", eventPropertyTwo);
                    object.put("property3", eventPropertyThree);
                    EventManager.getInstance().onEventWithParams(EVENT_TAG.MAIN_NEW_SPLASH_AGREE_CK, "", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.canClick()) {
                    return;
                }
                showDoubleConfirmDialog(v.getContext());
                try {
                    JSONObject object = new JSONObject();
                    object.put("property1", eventPropertyOne);
                    object.put("property2", eventPropertyTwo);
                    object.put("property3", eventPropertyThree);
                    EventManager.getInstance().onEventWithParams(EVENT_TAG.MAIN_NEW_SPLASH_DISAGREE_CK, "", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        EventManager.getInstance().onEvent(EVENT_TAG.MAIN_NEW_SPLASH_LAYER_SW);
    }


    /**
     * 是否是存储权限授权成功
     */
    private boolean isStoragePermitted(PermissionEntity permissionEntity) {
        // A null entity counts as not granted.
        return permissionEntity != null && permissionEntity.storageGranted;
    }


    /**
     * 二次确认弹窗
     */
    private void showDoubleConfirmDialog(Context context) {
        // Neither back nor outside taps close this dialog; only its two buttons do.
        String content = DeviceTool.getStringById(R.string.double_confirm_dialog_content);
        MJDialogDefaultControl.Builder dialogBuilder = new MJDialogDefaultControl.Builder(context);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.setTitleRes(R.string.sorry);
        dialogBuilder.setMessage("\n" + content + "\n");
        dialogBuilder.setPositiveTextRes(R.string.first_permission_agree_and_enter);
        dialogBuilder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(MJDialog dialog, ETypeAction action) {
                dialog.dismiss();
                // The positive button continues exactly as the agree button does.
                proceedAfterAgreement();
                EventManager.getInstance().onEventWithValue(EVENT_TAG.MAIN_NEW_SPLASH_DISAGREE2_CK, "1");
            }
        });
        dialogBuilder.setNegativeTextColor(0xFF666666);
        dialogBuilder.setNegativeTextRes(R.string.double_confirm_dialog_think_again);
        dialogBuilder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(MJDialog dialog, ETypeAction action) {
                dialog.dismiss();
                // "Think again" only closes this dialog, leaving the first-run layer on screen.
                EventManager.getInstance().onEventWithValue(EVENT_TAG.MAIN_NEW_SPLASH_DISAGREE2_CK, "0");
            }
        });
        dialogBuilder.show();
        EventManager.getInstance().onEvent(EVENT_TAG.MAIN_NEW_SPLASH_DISAGREE_SW);
    }

    /**
     * 设置服务协议
     */
    private void setAgreementText(TextView tvServiceAndPrivacy) {
        final Activity activity = getActivity();
        if (activity == null) return;
        // The spans use fixed character positions in this string resource. Editing the text, or a
        // translation with different lengths, means these offsets must move too.
        String text = DeviceTool.getStringById(R.string.first_permission_content);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        int color = DeviceTool.getColorById(R.color.permission_button_bg);
        // Ranges are end-exclusive, so 40 to 46 covers six characters and 46 itself stays unstyled
        // before the next link at 47.
        ssb.setSpan(new TextAppearanceSpan(activity, R.style.first_permission_bold), 30, 40, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AgreementHelper.AgreementSpan(color, false) {
            @Override
            public void onClick(View widget) {
                AgreementHelper.showPrivacyPolicy(activity);
            }
        }, 40, 46, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AgreementHelper.AgreementSpan(color, false) {
            @Override
            public void onClick(View widget) {
                AgreementHelper.showUserAgreement(activity);
            }
        }, 47, 53, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new TextAppearanceSpan(activity, R.style.first_permission_bold), 54, 85, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new TextAppearanceSpan(activity, R.style.first_permission_bold), 133, 147, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the clickable spans receive taps.
        tvServiceAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvServiceAndPrivacy.setText(ssb);
    }

    /**
     * Mutable flags shared by reference; all three start false. The same instance is wrapped in
     * each PermissionChangeEvent, and as an inner class it holds a reference to its fragment.
     */
    public class PermissionEntity {
        public boolean locationGranted;
        public boolean storageGranted;
        public boolean phoneStateGranted;

        public PermissionEntity(boolean locationGranted,
                                boolean storageGranted, boolean phoneStateGranted) {
            this.locationGranted = locationGranted;
            this.storageGranted = storageGranted;
            this.phoneStateGranted = phoneStateGranted;
        }
    }

    void handleSplashFinish(boolean isClick) {
        MJLogger.debug("dddddd", "handleMessage mSplashAdView finish isClick:" + isClick + "  is video " + isSplashVideoShown);
        // Stored for the MSG_TIME_OUT branch, which makes the same choice between fade and
        // dispatch.
        this.isClick = isClick;
        if (getView() != null) {
            // The splash background is dropped before either exit.
            getView().setBackgroundDrawable(null);
        }
        // Example: a click or an opened video skips the fade and dispatches at once; a plain
        // finish fades out first.
        if (isClick || isSplashVideoShown) {
            dispatchPermissionCallback();
        } else  {
            //不点广告播放动画结束展示
            playSplashExitAnimation();
        }
    }

    /**
     * 闪屏退出动画
     */
    private void playSplashExitAnimation() {
        // Skips the fade and dispatches at once when there is no view, no host, the host has no
        // areas, or the fragment is paused. In the paused case, dispatchPermissionCallback then
        // defers until onResume.
        if (getView() == null
                || mainActivity == null
                || !mainActivity.hasAreas()
                || isPaused) {
            dispatchPermissionCallback();
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);//透明度动画
        // A 300 ms fade. Dispatch waits for onAnimationEnd.
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                MJLogger.debug(TAG, "onAnimationStart");
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                dispatchPermissionCallback();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                MJLogger.debug(TAG, "onAnimationRepeat");
            }
        });
        getView().setVisibility(View.GONE);
        getView().startAnimation(alphaAnimation);
        MJLogger.debug(TAG, "start animation");
    }

    void handleSplashTimeout() {
        if (handler != null) {
            // Dispatches only while a timeout is still queued. If the handler already ran it, or a
            // dispatch cleared it, this does nothing.
            if (handler.hasMessages(MSG_TIME_OUT)) {
                handler.removeMessages(MSG_TIME_OUT);
                dispatchPermissionCallback();
            }
        }
    }
}
