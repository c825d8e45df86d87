/*
 * Handles a click on an ad by choosing and launching the screen, browser, download or WeChat mini
 * program that the ad's data asks for. Each setClick overload calls the base setClick, reads the
 * ad info, and sends third-party-priority ads that name a partner to the setThirdClick hook. Every
 * other ad that is not unavailable and has an openType goes to setMojiClick. setMojiClick first
 * fills the touch-coordinate placeholders in the click URL, then branches on openType. Only the
 * OPEN_SDK and OPEN_MINI_PROGRAM cases fall through to the mini-program launch after the switch.
 * The jumpType and mIResetIntentParams fields carry caller state from the setClick overloads into
 * openH5Url and the native-page branch.
 */
package com.dradenix.mjad.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgePreference;
import com.dradenix.miniprogram.LaunchWxMiniProgramListener;
import com.dradenix.miniprogram.MJLaunchWxMiniProgramManager;
import com.dradenix.mjad.R;
import com.dradenix.mjad.base.data.MojiClickData;
import com.dradenix.mjad.base.network.MojiAdAppDownload;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.MojiAdSdkType;
import com.dradenix.mjad.enumdata.MojiAdSkipType;
import com.dradenix.mjad.enumdata.ThirdAdPartener;
import com.dradenix.mjad.gdt.GdtAdConversionEventMananger;
import com.dradenix.mjad.gdt.data.AdAppConversionEventData;
import com.dradenix.open.OpenNewPage;
import com.dradenix.prelollipop.ActivityTransitionLauncher;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;

import java.util.List;

public class AdClickDataControl<T extends MojiClickData> extends AbsAdDataControl<T> {
    private final static String TAG = "AdClickDataControl";
    /**
     * Holds the value passed to setClick(View, int) and later put into the browser intent by
     * openH5Url; it stays 0 until that overload runs and keeps its last value across other calls.
     */
    private int jumpType;
    /**
     * Provides the bundle and transition data needed for the "a01"/"a02" native pages; set only by
     * setClick(View, IResetIntentParams).
     */
    protected IResetIntentParams mIResetIntentParams;

    public AdClickDataControl(Context context) {
        super(context);
    }

    public void setClick() {
        // The cast selects the setClick(View) overload, so the click is handled with no view.
        setClick((View) null);
    }

    /**
     * This is a hook for third-party ads that does nothing here; it runs instead of setMojiClick
     * when the ad has third-party priority and a partner.
     */
    protected void setThirdClick(final T adInfo, final View adView) {

    }

    /**
     * 设置原生点击事件
     */
    protected void setMojiClick(final T adInfo) {
        String clickUrl = adInfo.clickUrl;
        // Coordinates are substituted only when addCoordinate is 1; for example,
        // "w=__WIDTH__&dx=__DOWN_X__" with viewWidth 720 and down_x 35 becomes "w=720&dx=35". The
        // placeholders hold no regex metacharacters, so replaceAll matches them literally.
        if (adInfo.addCoordinate == 1) {
            if (!TextUtils.isEmpty(clickUrl)) {
                int width = adInfo.viewWidth;
                int height = adInfo.adViewHeight;
                int downX = adInfo.down_x;
                int downY = adInfo.down_y;
                int upX = adInfo.up_x;
                int upY = adInfo.up_y;
                clickUrl = clickUrl.replaceAll("__WIDTH__", String.valueOf(width)).replaceAll("__HEIGHT__",
                        String.valueOf(height)).replaceAll("__DOWN_X__", String.valueOf(downX)).replaceAll("__DOWN_Y__",
                        String.valueOf(downY)).replaceAll("__UP_X__", String.valueOf(upX)).replaceAll("__UP_Y__", String.valueOf(upY));
            }
        }
        // OPEN_NATIVE, OPEN_DEFAULT_URL and unknown types return from the method, while OPEN_SDK
        // and OPEN_MINI_PROGRAM break and so reach the mini-program code below.
        switch (adInfo.openType) {
            case OPEN_NATIVE:
                if (!TextUtils.isEmpty(clickUrl)) {
                    // A game-gate ad whose URL contains "ids":"f" opens the feed root screen by
                    // class name instead of going through URL routing.
                    if (adInfo.position == MojiAdPosition.POS_GAME_GATE && clickUrl.contains("\"ids\":\"f\"")) {
                        try {
                            Intent intent = new Intent();
                            // Starting an activity from a context that is not an Activity requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            if (!(contextAd instanceof Activity)) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            ComponentName componentName = new ComponentName(contextAd,
                                    "com.dradenix.mjweather.feed.ZakerRootActivity");
                            intent.setComponent(componentName);
                            // The extra is 100 when the feed-entry badge value is 0 (also the
                            // default), otherwise 200.
                            int feedEntryReddot = new BadgePreference(contextAd)
                                    .getTypeValue(BadgeEvent.TYPE.MESSAGE_HOMEPAGE_FEED_ENTRY, 0) == 0 ? 100 : 200;
                            intent.putExtra("homepage_feed_entry_reddot", feedEntryReddot);
                            // Checking resolveActivity first avoids ActivityNotFoundException when
                            // the named class is absent; in that case the click is only logged.
                            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                                contextAd.startActivity(intent);
                            } else {
                                MJLogger.d("sea", "sea---AdClickDataControl no native activity");
                            }
                        } catch (Exception e) {
                            MJLogger.e(TAG, e);
                        }
                    } else {
                        // The "a01"/"a02" markers need mIResetIntentParams; without it the click
                        // does nothing.
                        if (clickUrl.contains("a01") || clickUrl.contains("a02")){
                            if (mIResetIntentParams == null) {
                                return;
                            }
                            try {
                                Intent intent = new Intent();
                                if (!(contextAd instanceof Activity)) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                Bundle bundle = mIResetIntentParams.getParamsBundle();
                                if (bundle != null) {
                                    final List<?> AdlistArray = bundle.getParcelableArrayList("ad_native_params");
                                    // The native page opens only if the bundle holds a non-empty
                                    // "ad_native_params" list; otherwise nothing is started.
                                    if (AdlistArray != null && AdlistArray.size() > 0){
                                        // "a01" is checked first, so a URL containing both markers
                                        // opens AdNativeActivity.
                                        if (clickUrl.contains("a01")) {
                                            ComponentName componentName = new ComponentName(mContext,
                                                    "com.dradenix.mjad.nativepage.AdNativeActivity");
                                            intent.setComponent(componentName);
                                        }else if (clickUrl.contains("a02")){
                                            MojiAdPosition position = adInfo.position;
                                            // With "a02", the top-icon and colour-egg positions
                                            // still use AdNativeActivity; all other positions get
                                            // VideoNativeActivity.
                                            if (position == MojiAdPosition.POS_WEATHER_TOP_ICON || position == MojiAdPosition.POS_WEATHER_INDEX_COLOR_EGG){
                                                ComponentName componentName = new ComponentName(mContext,
                                                        "com.dradenix.mjad.nativepage.AdNativeActivity");
                                                intent.setComponent(componentName);
                                            }else {
                                                ComponentName componentName = new ComponentName(mContext,
                                                        "com.dradenix.mjad.nativepage.VideoNativeActivity");
                                                intent.setComponent(componentName);
                                            }
                                        }
                                        // The whole caller bundle, including the ad params list,
                                        // is passed on to the native page.
                                        intent.putExtras(bundle);
                                        // 需要转场动画时通过 ActivityTransitionLauncher 打开原生界面
                                        boolean prelollipop_animation = bundle.getBoolean("extra_data_prelollipop_animation",false);
                                        String transUrl = mIResetIntentParams.getTransUrl();
                                        // The animated launch needs the flag, a non-empty image
                                        // URL and a source view, and it treats mContext as an
                                        // Activity; any exception in this block is caught and
                                        // logged below.
                                        if (prelollipop_animation && !TextUtils.isEmpty(transUrl) && mIResetIntentParams.getTransView() != null){
                                            ActivityTransitionLauncher launcher = ActivityTransitionLauncher.from((Activity) mContext);
                                            launcher.setSourceView(mIResetIntentParams.getTransView());
                                            launcher.setImageUrl(transUrl);
                                            launcher.setFullscreen();
                                            launcher.setCaptureImage(true);
                                            launcher.start(intent);
                                        }else {
                                            mContext.startActivity(intent);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                MJLogger.e(TAG, e);
                            }
                        }else {
                            // Any other native URL is handed to OpenNewPage, which uses the
                            // application context.
                            new OpenNewPage(AppDelegate.getAppContext()).jumpToNewPage(clickUrl);
                        }
                    }
                }
                // Returning here keeps the OPEN_NATIVE case away from the mini-program launch.
                return;
            case OPEN_SDK:
                // Only the OPEN_URL SDK type does anything here, opening the in-app browser with
                // the URL as "target_url"; the case then breaks, so the mini-program code still
                // runs.
                if (adInfo.sdkType == MojiAdSdkType.OPEN_URL) {
                    if (!TextUtils.isEmpty(clickUrl)) {
                        Intent intent = new Intent();
                        if (!(contextAd instanceof Activity)) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        ComponentName componentName = new ComponentName(contextAd, "com.dradenix.webview.BrowserActivity");
                        intent.setComponent(componentName);
                        intent.putExtra("target_url", clickUrl);
                        if (intent.resolveActivity(contextAd.getPackageManager()) != null) {
                            contextAd.startActivity(intent);
                        } else {
                            MJLogger.d("sea", "sea AdClickDataControl OPEN_SDK not find BrowserActivity");
                        }
                    }
                }
                break;
            // The case does nothing itself; its break leads straight to the mini-program launch
            // after the switch.
            case OPEN_MINI_PROGRAM:
                break;
            case OPEN_DEFAULT_URL:
                // SKIPOUT hands the trimmed URL to any app that handles ACTION_VIEW; if none
                // resolves, the click is only logged.
                if(adInfo.skipType == MojiAdSkipType.SKIPOUT) {
                    if (!TextUtils.isEmpty(clickUrl)) {
                        Intent webIntent = new Intent();
                        webIntent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(clickUrl.trim());
                        webIntent.setData(uri);
                        if (webIntent.resolveActivity(contextAd.getPackageManager()) != null) {
                            if (!(contextAd instanceof Activity)) {
                                webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            contextAd.startActivity(webIntent);
                        }else {
                            MJLogger.d("AdClickDataControl", "clickurl:" + clickUrl);
                        }
                    }
                }else if (adInfo.skipType == MojiAdSkipType.SKIPIN) {
                    // SKIPIN keeps the user in the app: feed URLs open feed details, download URLs
                    // start a download, and everything else opens the in-app browser.
                    if (!TextUtils.isEmpty(clickUrl)) {
                        if (clickUrl.contains("opentype=feeds")) {
                            Intent feedIntent = new Intent();
                            if (!(contextAd instanceof Activity)) {
                                feedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            ComponentName componentName = new ComponentName(contextAd,
                                    "com.dradenix.mjweather.feed.FeedDetailsActivity");
                            feedIntent.setComponent(componentName);
                            // The title is added only when it is non-empty, so the feed screen
                            // receives no title extra otherwise.
                            feedIntent.putExtra("feeddetail_feed_url", clickUrl.trim());
                            if(!TextUtils.isEmpty(adInfo.title)){
                                feedIntent.putExtra("feeddetail_title", adInfo.title);
                            }
                            if (feedIntent.resolveActivity(contextAd.getPackageManager()) != null) {
                                contextAd.startActivity(feedIntent);
                            } else {
                                MJLogger.d("sea", "sea AdClickDataControl SKIPIN not find FeedDetailsActivity");
                            }
                        } else {
                            // A URL ending in ".apk" or containing "download=MJWeather" counts as
                            // a download; for example, ".../game.apk" is downloaded rather than
                            // opened.
                            if (clickUrl.endsWith(".apk") || clickUrl.contains("download=MJWeather")) {
                                // Ads whose advertiser is "gdt" go through the GDT conversion
                                // manager; the rest pass their id, advertiser and download
                                // monitors to the shared downloader.
                                if ("gdt".equals(adInfo.advertiser)) {
                                    new GdtAdConversionEventMananger().requestDownloadData(clickUrl, adInfo, contextAd);
                                } else {
                                    AdAppConversionEventData data = new AdAppConversionEventData();
                                    if (adInfo != null) {
                                        data.id = adInfo.id;
                                        data.type = adInfo.advertiser;
                                        data.downloadMonitors = adInfo.downloadMonitors;
                                    }
                                    MojiAdAppDownload.getInstance().handleAdClick(clickUrl, data, contextAd);
                                }
                            } else {
                                // The ad's property_type goes along so openH5Url can add it when
                                // positive.
                                openH5Url(clickUrl, adInfo.property_type);
                            }
                        }
                    }
                }
                return;
            default:
                return;
        }
        // 打开微信小程序
        if(adInfo.weChatMiniProgram != null && !TextUtils.isEmpty(adInfo.weChatMiniProgram.miniProgramUserName)){
           if(!DeviceTool.isNetworkAvailable()) {
               ToastTool.showStringRes(R.string.ad_no_net_toast);
               return;
           }
            if(!(mContext instanceof Activity)){
                MJLogger.i("aderror", "------吊起小程序错误，context 类型不合法");
                return;
            }
            // Both listener callbacks only log the result.
            MJLaunchWxMiniProgramManager manager = new MJLaunchWxMiniProgramManager((Activity) mContext, new LaunchWxMiniProgramListener() {
                @Override
                public void onSuccess(String userName, long dataId) {
                    MJLogger.i("zdxminiprogram", "AdClickDataControl  onSuccess  " + dataId);
                }

                @Override
                public void onFailed(String userName, long dataId) {
                    MJLogger.i("zdxminiprogram", "AdClickDataControl  onFailed  " + dataId);
                }
            });
            manager.launchMiniProgram(adInfo.id, adInfo.weChatMiniProgram.miniProgramUserName,
                    adInfo.weChatMiniProgram.miniProgramPath,
                    adInfo.weChatMiniProgram.miniProgramType);
        }
    }

    /**
     * Opens the in-app browser with at most three extras: the URL, property_type only when greater
     * than 0, and the current jumpType. An empty URL does nothing.
     */
    private void openH5Url(String url, int type) {
        if(TextUtils.isEmpty(url)){
            return;
        }
        Intent intent = new Intent();
        if(!(contextAd instanceof Activity)){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle(3);
        ComponentName componentName = new ComponentName(contextAd, "com.dradenix.webview.BrowserActivity");
        intent.setComponent(componentName);
        bundle.putString("target_url", url);
        if(type > 0){
            MJLogger.i("zdxptype", "     property_type---  " + type);
            bundle.putInt("property_type", type);
        }
        bundle.putInt("jumpType", jumpType);
        intent.putExtras(bundle);
        if (intent.resolveActivity(contextAd.getPackageManager()) != null) {
            contextAd.startActivity(intent);
        }else {
            MJLogger.d("sea", "sea AdClickDataControl SKIPIN not find BrowserActivity");
        }
    }

    @Override
    public T getAdInfo() {
        return super.getAdInfo();
    }

    /**
     * The params are stored before delegating, so the "a01"/"a02" branch can use them; jumpType is
     * left as it was.
     */
    public void setClick(View adView, IResetIntentParams mIResetIntentParams) {
        this.mIResetIntentParams = mIResetIntentParams;
        setClick(adView);
    }

    /**
     * Works like setClick(View) but records jumpType before dispatch, so openH5Url sends this
     * value.
     */
    public void setClick(View adView, int jumpType) {
        super.setClick(adView);
        this.jumpType = jumpType;
        final T adInfo = getAdInfo();
        // Without a context or ad info, the click is ignored after the base class has seen it.
        if (contextAd == null || adInfo == null) {
            return;
        }
        MojiAdPositionStat positionStat = adInfo.adPositionStat;
        // A third-party-priority ad whose partner is NONE or null is not third-party, so it falls
        // through to the ad's own handling.
        if (positionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
            if (adInfo.partener != ThirdAdPartener.PARTENER_NONE && adInfo.partener != null) {
                setThirdClick(adInfo, adView);
                return;
            }
        }
        // Unavailable ads and ads with no openType are not opened at all.
        if (MojiAdPositionStat.AD_UNAVAILABLE != positionStat && adInfo.openType != null) {
            setMojiClick(adInfo);
        }
    }

    @Override
    public void setClick(View adView) {
        super.setClick(adView);
        final T adInfo = getAdInfo();
        if (contextAd == null || adInfo == null) {
            return;
        }
        MojiAdPositionStat positionStat = adInfo.adPositionStat;
        if (positionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
            if (adInfo.partener != ThirdAdPartener.PARTENER_NONE && adInfo.partener != null) {
                setThirdClick(adInfo, adView);
                return;
            }
        }
        if (MojiAdPositionStat.AD_UNAVAILABLE != positionStat && adInfo.openType != null) {
            setMojiClick(adInfo);
        }
    }

}
