/*
 * Turns a splash-ad server response into one AdMojiSplash and delivers it through the inherited
 * onSuccess callback. onResponse deletes the files and database rows of ads the server lists as
 * invalid. It then parses the response detail into AdSplashs and hands that to buildMojiSplash,
 * which picks the splash to show, derives each image's local file name and md5, and calls
 * downloadAndShowSplash. That method either shows an image already on disk at once, or downloads
 * it through a socket request or an HTTP task and delivers it when the download finishes. Only
 * after the chosen splash settles are the remaining images prefetched by downloadUnshownSplashes.
 * setContext should be called before a response arrives, because the download, permission and
 * image-loading steps read the context.
 */
package com.dradenix.mjad.splash.network;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.data.WeChatMiniProgram;
import com.dradenix.mjad.base.network.AdRequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdNetType;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.MojiAdShowType;
import com.dradenix.mjad.enumdata.ThirdAdPartener;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.splash.data.AdMojiSplash;
import com.dradenix.mjad.splash.data.AdSplash;
import com.dradenix.mjad.splash.data.AdSplashThird;
import com.dradenix.mjad.splash.data.AdSplashs;
import com.dradenix.mjad.splash.data.LocationInfo;
import com.dradenix.mjad.splash.db.SplashDbManager;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.util.AdFileUtil;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.tool.permission.group.PermissionGroupCompat;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited requestKey serves as the session id on the splashes built here and as the key for
 * the statistics calls, except that a socket download reports under the session id it returns.
 */
public abstract class AdSplashRequestCallback extends AdRequestCallback<AdMojiSplash> {
    /**
     * Passed to the socket image request, the permission check and Picasso; null until setContext
     * runs.
     */
    private Context context;
    /**
     * When true, buildMojiSplash skips the third-party partner load and loadSplashBitmap skips
     * decoding; false until setSuppressed changes it.
     */
    private boolean suppressed;

    /**
     *下载广告
     */
    private void downloadUnshownSplashes(final AdSplashs splash) {
        // Prefetches images for the splashes not chosen for display, so a later launch can find
        // them on disk; results are only logged, and nothing is shown or reported. It runs after
        // the chosen splash's download settles, so the prefetch does not compete with it.
        if (splash == null || splash.splashList == null || splash.splashList.isEmpty()) {
            return;
        }
        Date curDate = new Date();
        for (AdSplash adSplash : splash.splashList) {
            // Type 1 entries are skipped because downloadAndShowSplash handles them, and entries
            // without an image URL have nothing to fetch.
            if (adSplash == null || adSplash.type == 1 || adSplash.imageInfo == null || TextUtils.isEmpty(adSplash.imageInfo.imageUrl)) continue;
            // An empty path maps to new File(""), which does not exist; buildMojiSplash sets
            // filePath for every entry that has an image URL, so this only matters for entries
            // built elsewhere.
            File file = new File(TextUtils.isEmpty(adSplash.filePath) ? "" : adSplash.filePath);
            Date endTime = new Date(adSplash.endTime);
            // Only a missing, unexpired file whose network rule allows it right now is fetched:
            // ALL_NETTYPE on any network, ONLY_WIFI only while Wi-Fi is connected. For example, an
            // endTime one hour in the past makes curDate.after(endTime) true, and the entry is
            // skipped.
            if (!file.exists() && !curDate.after(endTime) && (adSplash.netType == MojiAdNetType.ALL_NETTYPE || (adSplash.netType == MojiAdNetType.ONLY_WIFI && DeviceTool.isWifiConnected()))) {
                MJLogger.d("AdSplashRequestCallback", "sea Download splash NoShow " + adSplash.imageInfo.imageUrl);
                // cached selects the socket image request, keyed by the bare file name and
                // expected md5; otherwise an HTTP download task runs on the IO thread pool.
                if (splash.cached) {
                    MJLogger.d("AdSplashRequestCallback", "sea Download splash NoShow socket下载 ");
                    new AdSplashImageRequest(context, file.getName(), adSplash.md5,
                            new AdSplashImageRequsetCallback(adSplash) {
                                @Override
                                public void onFailure(ERROR_CODE code, String msg) {
                                    super.onFailure(code, msg);
                                }

                                @Override
                                public void onResult(AdSplash adSplash, String sessionId) {
                                    super.onResult(adSplash, sessionId);
                                    MJLogger.d("AdSplashRequestCallback", "sea Download splash NoShow socket下载 成功 不展示");
                                }
                            });
                } else {
                    MJLogger.d("AdSplashRequestCallback", "sea Download splash NoShow http下载 ");
                    new AdSplashDownLoadTask(adSplash, new AdSplashDownloadListener() {

                        @Override
                        public void onDownloadSuccess(AdSplash adSplash) {

                            MJLogger.d("AdSplashRequestCallback", "sea Download splash NoShow http下载成功 不展示");
                        }

                        @Override
                        public void onDownloadFailed(AdSplash adSplash) {
                        }
                    }).execute(ThreadType.IO_THREAD, new Void[0]);
                }
            }

        }
    }

    /**
     *下载开屏页并在开屏页展示
     */
    private void downloadAndShowSplash(final AdSplashs adSplashs, AdMojiSplash adMojiSplash) {
        // Every path through this method ends in downloadUnshownSplashes; on the download paths
        // that call sits inside the callback, so prefetching waits for the chosen image. Only type
        // 1 splashes outside third-SDK-priority mode are shown. In that mode the image may still
        // be fetched, but the third-party result has already been delivered.
        if (adSplashs != null && adMojiSplash != null && adMojiSplash.mojiSpalsh != null) {
            final AdSplash adSplash = adMojiSplash.mojiSpalsh;
            File file = new File(TextUtils.isEmpty(adSplash.filePath) ? "" : adSplash.filePath);
            Date end = new Date(adSplash.endTime);
            Date curDate = new Date();
            // Three outcomes follow. A file that is missing, unexpired and allowed on the current
            // network is downloaded. A file already on disk and unexpired is shown now. Anything
            // else leaves nothing to show, for example a Wi-Fi-only splash while on mobile data.
            if (!file.exists()
                    && !curDate.after(end)
                    && (adSplash.netType == MojiAdNetType.ALL_NETTYPE || (adSplash.netType == MojiAdNetType.ONLY_WIFI && DeviceTool.isWifiConnected()))) {

                // imageInfo is non-null here because buildMojiSplash only selects splashes that
                // have an image URL.
                MJLogger.d("AdSplashRequestCallback", "sea Download splash " + adSplash.imageInfo.imageUrl);

                // The image-request timer starts only when the result could be shown, which
                // matches the end and failure reports in the callbacks below.
                if (adSplash.type == 1 && adSplashs.adPositionStat != MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                    AdStatistics.getInstance().startRequestSplashImg(requestKey, System.currentTimeMillis());
                }

                if (adSplashs.cached) {
                    MJLogger.d("AdSplashRequestCallback", "sea Download splash socket下载 ");
                    // The socket path identifies the image by the file name and md5 that
                    // buildMojiSplash derived from the URL.
                    new AdSplashImageRequest(context, file.getName(), adSplash.md5,
                            new AdSplashImageRequsetCallback(adSplash) {
                                @Override
                                public void onFailure(ERROR_CODE code, String msg) {
                                    super.onFailure(code, msg);
                                    downloadUnshownSplashes(adSplashs);
                                }

                                @Override
                                public void onResult(AdSplash splashData, String sessionId) {
                                    super.onResult(splashData, sessionId);
                                    // The shown result is a fresh AdMojiSplash carrying the
                                    // session id returned by the socket request, not requestKey;
                                    // the adMojiSplash built earlier is left unchanged.
                                    if (splashData != null && splashData.type == 1 && adSplashs != null && adSplashs.adPositionStat != MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                        MJLogger.d("AdSplashRequestCallback", "sea Download splash socket下载 成功 展示");
                                        AdMojiSplash adMojiSplash = new AdMojiSplash();
                                        adMojiSplash.sessionId = sessionId;
                                        adMojiSplash.adPositionStat = adSplashs.adPositionStat;
                                        adMojiSplash.mojiSpalsh = splashData;
                                        AdStatistics.getInstance().endRequestSplashImg(sessionId, System.currentTimeMillis());
                                        // The bitmap is decoded before onSuccess so the listener
                                        // receives it ready; loadSplashBitmap blocks while it
                                        // decodes.
                                        loadSplashBitmap(adMojiSplash);
                                        AdSplashRequestCallback.this.onSuccess(adMojiSplash);
                                    } else {
                                        MJLogger.d("AdSplashRequestCallback", "sea Download splash socket下载 成功 不展示");
                                    }
                                    downloadUnshownSplashes(adSplashs);
                                }
                            });
                } else {
                    MJLogger.d("AdSplashRequestCallback", "sea Download splash http下载 ");
                    new AdSplashDownLoadTask(adSplash, new AdSplashDownloadListener() {
                        @Override
                        public void onDownloadSuccess(AdSplash splashData) {
                            if (splashData != null && splashData.type == 1 && adSplashs != null && adSplashs.adPositionStat != MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                MJLogger.d("AdSplashRequestCallback", "sea Download splash http下载成功 展示 ");
                                AdMojiSplash adMojiSplash = new AdMojiSplash();
                                // The HTTP path has no session id of its own, so requestKey is
                                // used both for the splash and for the timing report.
                                adMojiSplash.sessionId = requestKey;
                                adMojiSplash.adPositionStat = adSplashs.adPositionStat;
                                adMojiSplash.mojiSpalsh = splashData;
                                AdStatistics.getInstance().endRequestSplashImg(requestKey, System.currentTimeMillis());
                                loadSplashBitmap(adMojiSplash);
                                AdSplashRequestCallback.this.onSuccess(adMojiSplash);
                            } else {
                                MJLogger.d("AdSplashRequestCallback", "sea Download splash http下载成功 不展示");
                            }
                            downloadUnshownSplashes(adSplashs);
                        }

                        @Override
                        public void onDownloadFailed(AdSplash splashData) {
                            // A failure counts as a splash image failure only for an image that
                            // would have been shown.
                            if (splashData != null && splashData.type == 1 && adSplashs != null && adSplashs.adPositionStat != MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                AdStatistics.getInstance().reportSplashImgFail(requestKey);
                            }
                            downloadUnshownSplashes(adSplashs);
                        }
                    }).execute(ThreadType.IO_THREAD, new Void[0]);
                }
            } else if (file.exists() && !curDate.after(end) && adSplash.type == 1 && adSplashs.adPositionStat != MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                MJLogger.d("AdSplashRequestCallback", "sea Download splash 不需要下载 展示 ");
                loadSplashBitmap(adMojiSplash);
                onSuccess(adMojiSplash);
                downloadUnshownSplashes(adSplashs);
            } else {
                MJLogger.d("AdSplashRequestCallback", "sea Download splash 不需要下载 不展示 ");
                // Clearing mojiSpalsh makes onResponse treat this as the no-ad case and report it.
                // In third-SDK-priority mode the field is kept, because the third-party result was
                // already delivered.
                if (adSplashs.adPositionStat != MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                    adMojiSplash.mojiSpalsh = null;
                }
                downloadUnshownSplashes(adSplashs);
            }
        } else {
            // Reached when the inputs are null or no unexpired type 1 splash was selected;
            // prefetching still runs.
            MJLogger.d("AdSplashRequestCallback", "sea Download splash 无需要展示 ");
            downloadUnshownSplashes(adSplashs);
        }
    }

    /**
     * Maps the server's download rule; null or any value not listed falls back to ONLY_WIFI, the
     * narrower of the two.
     */
    private MojiAdNetType convertNetType(AdCommonInterface.NetTypeDownload netType) {
        if (netType != null) {
            switch (netType) {
                case ONLY_WIFI:
                    return MojiAdNetType.ONLY_WIFI;
                case ALL_NETTYPE:
                    return MojiAdNetType.ALL_NETTYPE;
            }
        }
        return MojiAdNetType.ONLY_WIFI;
    }

    private AdSplashs parseSplashDetail(AdCommonInterface.AdSplashDetail adSplashDetail) {
        // Assembles the position state, the parsed splash list (null when the server sent none)
        // and the third-party controller (null when absent); cached is not assigned here.
        AdSplashs adSplashs = new AdSplashs();
        adSplashs.adPositionStat = convertPositionStat(adSplashDetail.getPosStat());
        adSplashs.splashList = parseSplashList(adSplashDetail);
        adSplashs.thirdSplash = parseThirdController(adSplashDetail);
        return adSplashs;
    }

    private AdSplashThird parseThirdController(AdCommonInterface.AdSplashDetail adSplashDetail) {
        // Returns null when the detail has no controller; buildMojiSplash still delivers a
        // third-party result in that case, just without a controller.
        AdSplashThird adSplashThird = null;
        if (adSplashDetail.hasController()) {
            adSplashThird = new AdSplashThird();
            AdCommonInterface.ThirdAdControl controller = adSplashDetail.getController();
            adSplashThird.position = convertPosition(controller.getAdPosition());
            // The controller's own state is set to third-SDK priority whatever the detail's
            // posStat says.
            adSplashThird.adPositionStat = convertPositionStat(AdCommonInterface.AdPositionStat.AD_THIRD_SDK_PRIORITY);
            adSplashThird.partener = ThirdAdPartener.getThirdPartener(controller.getPartener());
            adSplashThird.showType = convertShowType(controller.getShowType());
            adSplashThird.adRequeestId = controller.getPartenerId();
            adSplashThird.appId = controller.getAppId();
            adSplashThird.adShowParams = controller.getAdStatShowParams();
            adSplashThird.adClickParams = controller.getAdStatClickParams();
            adSplashThird.id = controller.getAdId();
            adSplashThird.splashShowType = controller.getSplashShowType();
            adSplashThird.isShowAdSign = controller.getIsShowAdSign();
            adSplashThird.sessionId = requestKey;
            adSplashThird.addCoordinate = controller.getAddCoordinate();
            // The controller's ad id goes to statistics only when third-party SDK mode is the
            // active one; in the other modes parseSplashList records the type 1 ids instead.
            if (adSplashDetail.getPosStat() == AdCommonInterface.AdPositionStat.AD_THIRD_SDK_PRIORITY) {
                AdStatistics.getInstance().setSplashAdId(requestKey, adSplashThird.id);
            }
        }
        return adSplashThird;
    }

    private List<AdSplash> parseSplashList(AdCommonInterface.AdSplashDetail adSplashDetail) {
        List<AdSplash> adSplash = null;
        // Builds one AdSplash per non-null description, in server order, and returns null rather
        // than an empty list when there are no descriptions.
        List<AdCommonInterface.AdSplashDescription> adSplashDescriptionList = adSplashDetail.getAdSplashDescriptionList();

        // The notification-launch flag is written only when the server sends it; otherwise the
        // stored value is kept.
        if (adSplashDetail.hasIsShowAd()) {
            MojiAdPreference preference = new MojiAdPreference();
            preference.setShowSplashFromNotification(adSplashDetail.getIsShowAd());
        }
        new MojiAdPreference();

        if (adSplashDescriptionList != null && !adSplashDescriptionList.isEmpty()) {
            adSplash = new ArrayList<>();
            for (int index = 0; index < adSplashDescriptionList.size(); index++) {
                AdCommonInterface.AdSplashDescription adSplashDescription = adSplashDescriptionList.get(index);
                if (adSplashDescription != null) {
                    AdSplash splash = new AdSplash();
                    splash.position = MojiAdPosition.POS_SPLASH;
                    splash.id = adSplashDescription.getAdId();
                    splash.showType = convertShowType(adSplashDescription.getShowType());
                    splash.showTime = adSplashDescription.getShowTime();
                    if (adSplashDescription.hasClickUrl()) {
                        String clickUrl = adSplashDescription.getClickUrl();
                        if (!TextUtils.isEmpty(clickUrl)) {
                            MJLogger.d("sea", "sea---splash--adSplashDescription.getClickUrl():" + clickUrl);
                            try {
                                JSONObject json = new JSONObject(clickUrl);
                                if (json.has("open_type")) {
                                    splash.openType = convertOpenType(json.getInt("open_type"));
                                }
                                if (json.has("sdk_type")) {
                                    splash.sdkType = convertSdkType(json.getInt("sdk_type"));
                                }

                                if (json.has("url")) {
                                    splash.clickUrl = json.getString("url");
                                } else {
                                    splash.clickUrl = clickUrl;
                                }
                            } catch (JSONException exception) {
                                MJLogger.e("AdSplashRequestCallback", exception);
                                splash.clickUrl = clickUrl;
                            }
                        }
                    }
                    // This block must come after the click URL parsing, because the mini program
                    // path reuses the parsed clickUrl.
                    if (adSplashDescription.hasWeChatMiniApps()) {
                        WeChatMiniProgram weChatMiniApps = new WeChatMiniProgram();
                        weChatMiniApps.miniProgramPath = splash.clickUrl;
                        weChatMiniApps.miniProgramType = adSplashDescription.getWeChatMiniApps().getType();
                        weChatMiniApps.miniProgramUserName = adSplashDescription.getWeChatMiniApps().getMiniAppid();
                        splash.weChatMiniProgram = weChatMiniApps;
                    }

                    splash.clickArea = adSplashDescription.getClickArea();
                    splash.imageInfo = convertImage(adSplashDescription.getImageInfo());
                    splash.clickStaticsUrl = adSplashDescription.getClickStaticsUrl();
                    splash.showStaticsUrl = adSplashDescription.getShowStaticsUrl();
                    splash.closeStaticsUrl = adSplashDescription.getCloseStaticsUrl();
                    splash.adShowParams = adSplashDescription.getAdStatShowParams();
                    splash.adClickParams = adSplashDescription.getAdStatClickParams();
                    splash.netType = convertNetType(adSplashDescription.getNetType());
                    // Server times are in seconds; the long literal keeps the product in long
                    // arithmetic, so 60 becomes 60000 ms.
                    splash.startTime = adSplashDescription.getStartTime() * 1000L;
                    splash.endTime = adSplashDescription.getEndTime() * 1000L;
                    splash.type = adSplashDescription.getType();
                    splash.addCoordinate = adSplashDescription.getAddCoordinate();
                    // A type 1 entry records its id unless third-party SDK mode is active, and
                    // takes API priority only when the detail says so. Every other combination
                    // ends up as self priority.
                    if (splash.type == 1) {
                        if (adSplashDetail.getPosStat() != AdCommonInterface.AdPositionStat.AD_THIRD_SDK_PRIORITY) {
                            AdStatistics.getInstance().setSplashAdId(requestKey, splash.id);
                        }
                        if (adSplashDetail.getPosStat() == AdCommonInterface.AdPositionStat.AD_THIRD_API_PRIORITY) {
                            splash.adPositionStat = MojiAdPositionStat.AD_THIRD_API_PRIORITY;
                        } else {
                            splash.adPositionStat = MojiAdPositionStat.AD_SELF_PRIORITY;
                        }
                    } else {
                        splash.adPositionStat = MojiAdPositionStat.AD_SELF_PRIORITY;
                    }
                    splash.splashShowType = adSplashDescription.getSplashShowType();
                    if (adSplashDescription.hasDesc()) {
                        splash.desc = adSplashDescription.getDesc();
                        // The same description text fills both desc and title.
                        splash.title = adSplashDescription.getDesc();
                    }
                    splash.appStar = adSplashDescription.getAppStar();
                    splash.pageType = adSplashDescription.getPageType();
                    splash.isShowAdSign = adSplashDescription.getIsShowAdSign();
                    splash.isShowLogo = adSplashDescription.getIsShowLogo();
                    splash.logo = convertImage(adSplashDescription.getLogo());
                    splash.sessionId = requestKey;
                    splash.property_type = adSplashDescription.getPropertyType();
                    if (adSplashDescription.hasAdvertiser()) {
                        splash.advertiser = adSplashDescription.getAdvertiser();
                    }
                    if (adSplashDescription.hasConversionUrl()) {
                        splash.conversionUrl = adSplashDescription.getConversionUrl();
                    }
                    if (adSplashDescription.hasDownloadMonitors()) {
                        AdCommonInterface.DownloadMonitors monitors = adSplashDescription.getDownloadMonitors();
                        if (monitors != null) {
                            // Each monitor URL and parameter set is copied only when present; the
                            // others stay unset.
                            splash.downloadMonitors = new com.dradenix.mjad.gdt.data.DownloadMonitors();
                            if (monitors.hasAdStatDownStartUrl()) {
                                splash.downloadMonitors.setAdStatDownStartUrl(monitors.getAdStatDownStartUrl());
                            }
                            if (monitors.hasAdStatDownFinishUrl()) {
                                splash.downloadMonitors.setAdStatDownFinishUrl(monitors.getAdStatDownFinishUrl());
                            }
                            if (monitors.hasAdStatInstallFinishUrl()) {
                                splash.downloadMonitors.setAdStatInstallFinishUrl(monitors.getAdStatInstallFinishUrl());
                            }
                            if (monitors.hasAdStatDownStartParams()) {
                                splash.downloadMonitors.setAdStatDownStartParams(monitors.getAdStatDownStartParams());
                            }
                            if (monitors.hasAdStatDownFinishParams()) {
                                splash.downloadMonitors.setAdStatDownFinishParams(monitors.getAdStatDownFinishParams());
                            }
                            if (monitors.hasAdStatInstallFinishParams()) {
                                splash.downloadMonitors.setAdStatInstallFinishParams(monitors.getAdStatInstallFinishParams());
                            }
                        }
                    }
                    if (adSplashDescription.hasLocationRule()) {
                        if (adSplashDescription.getLocationRule().hasType()) {
                            splash.locationRuleType = adSplashDescription.getLocationRule().getType();
                        }
                        // Location entries are converted one by one and nulls are skipped. With no
                        // entries, locationInfos stays unset while locationRuleType may still be
                        // set.
                        if (adSplashDescription.getLocationRule().getLocationInfoCount() > 0) {
                            List<LocationInfo> infoList = new ArrayList<>();
                            for (AdCommonInterface.LocationInfo locationinfo : adSplashDescription.getLocationRule().getLocationInfoList()
                                    ) {
                                if (locationinfo != null) {
                                    com.dradenix.mjad.splash.data.LocationInfo locationInfo = new com.dradenix.mjad.splash.data.LocationInfo();
                                    locationInfo.cityId = locationinfo.getCityId();
                                    locationInfo.level = locationinfo.getLevel();
                                    infoList.add(locationInfo);
                                }

                            }
                            splash.locationInfos = infoList;
                        }
                    }
                    adSplash.add(splash);
                }
            }
        }
        return adSplash;
    }

    private boolean hasRequiredPermissions(Context context) {
        // Before Marshmallow the check passes outright; from Marshmallow on, every permission in
        // the required group must be granted.
        return !DeviceTool.isMarshmallowOrLater() || EasyPermissions.hasPermissions(context, PermissionGroupCompat.REQUIRED_PERMISSIONS);
    }

    /**
     * 累加广告的展示次数
     */
    private void incrementShowCount(MojiAdPreference adPreference) {
        // The flag is cleared before counting, so one armed flag yields exactly one increment
        // however often this runs. For example, a count of 2 becomes 3, and later calls change
        // nothing until the flag is true again.
        if (adPreference.isSplashAdNeedStatCount()) {
            adPreference.setSplashAdNeedStatCount(false);
            int showCount = adPreference.getSplashAdShowCount() + 1;
            adPreference.setSplashAdShowCount(showCount);

            MJLogger.i("AdSplashRequestCallback", "sea splash 轮播-AdSplashRequestCallback-当前展示个数" + showCount);
        }
    }

    private void loadThirdPartySplash(Context context, AdMojiSplash adMojiSplash) {
        // The third-party load needs both an app id and a request id; without them the result is
        // delivered without the request statistics.
        if (adMojiSplash.thirdSpalsh != null && !TextUtils.isEmpty(adMojiSplash.thirdSpalsh.appId) && !TextUtils.isEmpty(adMojiSplash.thirdSpalsh.adRequeestId)) {
            AdStatistics.getInstance().startRequestThirdSplash(requestKey, System.currentTimeMillis());
            EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_GDT_SMALL_SPLASH_REQUEST, "time:1050");

            // Without the permissions the third-party request is dropped with the reason
            // recorded; either way the result is delivered right away.
            if (!hasRequiredPermissions(context)) {
                EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_GDT_SMALL_SPLASH_GET_STAT, "No Permissions");
                AdStatistics.getInstance().setThirdSplashFailReason(requestKey, "No Permissions");
                MJLogger.d("LoadGDTAd", "splash LoadGDTAd---No Permissions");
            }
            onSuccess(adMojiSplash);
        } else {
            onSuccess(adMojiSplash);
        }
    }

    private void loadSplashBitmap(AdMojiSplash adMojiSplash) {
        // Nothing happens without a file path. The bitmap also stays unset when suppressed, when
        // the show type is not SPLASH_IMAGE, or when the file is missing or fails its md5 check.
        if (adMojiSplash == null || adMojiSplash.mojiSpalsh == null || TextUtils.isEmpty(adMojiSplash.mojiSpalsh.filePath)) {
            return;
        }
        File file = new File(adMojiSplash.mojiSpalsh.filePath);
        if (!suppressed) {
            if (adMojiSplash.mojiSpalsh.showType == MojiAdShowType.SPLASH_IMAGE && file.exists() && AdFileUtil.checkMd5(file, adMojiSplash.mojiSpalsh.md5)) {
                try {
                    // Picasso's get() decodes synchronously on the calling thread; an IOException
                    // is logged and the bitmap stays unset.
                    adMojiSplash.mojiSpalsh.bitmap = Picasso.with(context).load(file).get();
                } catch (IOException e) {
                    MJLogger.e("AdSplashRequestCallback", e);
                }
            }

        }
    }

    /**
     *建立即将展示的广告类
     */
    private AdMojiSplash buildMojiSplash(AdSplashs adSplashs) {
        // Returns null when there is no data or when the position state is missing or
        // AD_UNAVAILABLE; onResponse then reports that there is no ad.
        if (adSplashs != null && adSplashs.adPositionStat != null && adSplashs.adPositionStat != MojiAdPositionStat.AD_UNAVAILABLE) {
            AdMojiSplash adMojiSplash = new AdMojiSplash();
            adMojiSplash.sessionId = requestKey;
            adMojiSplash.adPositionStat = adSplashs.adPositionStat;
            // In third-party SDK mode the result is delivered here, before the splash list is
            // examined; the list is still processed so its images get cached and saved.
            if (adMojiSplash.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                adMojiSplash.thirdSpalsh = adSplashs.thirdSplash;
                if (adMojiSplash.thirdSpalsh != null) {
                    // splashShowType 4 with the partner checked here goes through
                    // loadThirdPartySplash; both branches end in onSuccess with this same object.
                    if (adMojiSplash.thirdSpalsh.splashShowType == 4 && adMojiSplash.thirdSpalsh.partener == ThirdAdPartener.PARTENER_GDT && !suppressed) {
                        loadThirdPartySplash(context, adMojiSplash);
                    } else {
                        onSuccess(adMojiSplash);
                    }
                } else {
                    onSuccess(adMojiSplash);
                }
            }

            // With no splash list, nothing is downloaded or saved, and mojiSpalsh stays null.
            if (adSplashs.splashList == null || adSplashs.splashList.isEmpty()) {
                return adMojiSplash;
            }

            Date curDate = new Date();
            // Each match overwrites mojiSpalsh, so the last unexpired type 1 entry in list order
            // becomes the splash to show.
            for (AdSplash adSplash : adSplashs.splashList) {
                if (adSplash != null && adSplash.imageInfo != null && !TextUtils.isEmpty(adSplash.imageInfo.imageUrl)) {
                    // The local name comes from the URL's last path segment, which may still carry
                    // a query string. For example, ".../Ab.PNG?md5=x1&w=2" is lower-cased to
                    // "ab.png?md5=x1&w=2" and split at "?" into "ab.png" and "md5=x1&w=2". The
                    // suffix becomes ".png", the md5 parameter gives "x1", and the file name
                    // becomes "x1.png".
                    String fileName = new File(adSplash.imageInfo.imageUrl).getName();
                    String md5 = "";
                    if (!TextUtils.isEmpty(fileName)) {
                        String lowerName = fileName.trim().toLowerCase();
                        if (!TextUtils.isEmpty(lowerName)) {
                            int index;
                            if (lowerName.contains("?")) {
                                // This is the suffix used when the part before "?" has no dot.
                                String fileSuffix = ".jpg";
                                String[] splitFileName = lowerName.split("[?]");
                                if (splitFileName != null) {
                                    if (splitFileName.length > 0 && !TextUtils.isEmpty(splitFileName[0]) && splitFileName[0].contains(".")) {
                                        fileSuffix = splitFileName[0].substring(splitFileName[0].lastIndexOf("."));
                                    }
                                    if (splitFileName.length > 1 && !TextUtils.isEmpty(splitFileName[1])) {
                                        String[] params = splitFileName[1].split("[&]");
                                        if (params != null && params.length > 0) {
                                            int count = params.length;

                                            for (index = 0; index < count; ++index) {
                                                String temp = params[index];
                                                if (!TextUtils.isEmpty(temp)) {
                                                    String[] keyValue = temp.split("[=]");
                                                    if (keyValue != null && keyValue.length > 1 && !TextUtils.isEmpty(keyValue[0]) && keyValue[0].equals("md5")) {
                                                        md5 = keyValue[1];
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // Without an md5 parameter, the md5 is the text before the first
                                // dot and the name is the text before "?". For example,
                                // "ab.png?w=2" gives md5 "ab" and name "ab.png".
                                if (TextUtils.isEmpty(md5)) {
                                    if (lowerName.contains(".")) {
                                        md5 = lowerName.substring(0, lowerName.indexOf("."));
                                    }

                                    fileName = lowerName.substring(0, lowerName.indexOf("?"));
                                } else {
                                    fileName = md5 + fileSuffix;
                                }
                            } else if (lowerName.contains(".")) {
                                md5 = lowerName.substring(0, lowerName.indexOf("."));
                            }
                        }
                    }

                    adSplash.md5 = md5;
                    // Each entry with an image gets its path here, before downloadAndShowSplash,
                    // downloadUnshownSplashes and the database save read it.
                    adSplash.filePath = AdUtil.adDir + fileName;
                    File file = new File(adSplash.filePath);
                    Date endDate = new Date(adSplash.endTime);
                    if (adSplash.type == 1 && !curDate.after(endDate)) {
                        adMojiSplash.mojiSpalsh = adSplash;
                    }

                    // A file on disk that fails its md5 check is deleted, so downloadAndShowSplash
                    // sees it as missing and fetches it again.
                    if (file.exists() && !AdFileUtil.checkMd5(file, md5)) {
                        MJLogger.d("AdSplashRequestCallback", "md5 error");
                        file.delete();
                    }
                }
            }

            // This runs only after every entry has its md5 and path, which the download and
            // display steps need.
            downloadAndShowSplash(adSplashs, adMojiSplash);
            // The list, now carrying md5 values and file paths, is saved off the calling thread; a
            // later onResponse looks these paths up by id to delete invalid files.
            MJPools.execute(new Runnable() {
                public void run() {
                    new SplashDbManager().saveSplashes(adSplashs.splashList);
                }
            }, ThreadType.NORMAL_THREAD, ThreadPriority.NORMAL);
            return adMojiSplash;
        } else {
            MJLogger.i("AdSplashRequestCallback", "没有的广告数据");
            return null;
        }
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onError(ERROR_CODE err_code) {
        // A failed request skips all parsing and goes straight to the inherited error hook.
        MJLogger.i("AdSplashRequestCallback", "请求失败");
        onRequestError(err_code);
    }

    /**
     *解析广告返回数据
     */
    @Override
    public void onResponse(AdCommonInterface.AdResponse adResponse) {
        // The order of steps matters. The invalid-id cleanup is queued, the daily show ids and
        // count are reset if asked, the detail is parsed, and the ad-request timer is closed. Only
        // then may buildMojiSplash start downloads and deliver results.
        MJLogger.i("zdxtest", "请求成功");
        MojiAdPreference adPreference = new MojiAdPreference();
        // For each invalid id, its file is deleted if the database knows a path, and its row is
        // removed, on an IO thread independent of the rest of this response.
        if (adResponse != null && adResponse.getInvalidAdvertIdList() != null && adResponse.getInvalidAdvertIdCount() > 0) {
            MJPools.execute(new Runnable() {
                public void run() {
                    Iterator<Long> iter = adResponse.getInvalidAdvertIdList().iterator();
                    while (iter.hasNext()) {
                        long advertId = iter.next().longValue();
                        String filePath = new SplashDbManager().getFilePathById(advertId);
                        if (!TextUtils.isEmpty(filePath)) {
                            File file = new File(filePath);
                            if (file.exists() && file.delete()) {
                                MJLogger.d("AdSplashRequestCallback", "sea AdSplashRequestCallback delete splash file:" + filePath);
                            }
                        }
                        new SplashDbManager().deleteById(advertId);
                    }
                }
            }, ThreadType.IO_THREAD, ThreadPriority.NORMAL);
        }

        AdSplashs adSplashs = null;
        if (adResponse != null && adResponse.hasAdSplashDetail() && adResponse.getAdSplashDetail() != null) {
            AdCommonInterface.AdSplashDetail adSplashDetail = adResponse.getAdSplashDetail();
            // The reset happens before incrementShowCount at the end, so a cleared count followed
            // by an armed flag ends at 1.
            if (adSplashDetail.hasIsClearLastIds() && adSplashDetail.getIsClearLastIds()) {
                MJLogger.d("AdSplashRequestCallback", "sea splash 轮播-AdSplashRequestCallback-走了清零");
                adPreference.setSplashAdTodayShowIds(null);
                adPreference.setSplashAdShowCount(0);
            }

            adSplashs = parseSplashDetail(adSplashDetail);
        }

        AdStatistics.getInstance().endRequestSplashAd(requestKey, System.currentTimeMillis());

        AdMojiSplash adMojiSplash = null;

        adMojiSplash = buildMojiSplash(adSplashs);
        // This is the no-ad case: nothing was built, the state is missing or unavailable, or a
        // result outside third-party mode has no splash to show. Third-party results, and splashes
        // shown or still downloading, were already handled by buildMojiSplash and its callbacks,
        // so this branch delivers only the empty outcome, which may be null.
        if (adMojiSplash == null || adMojiSplash.adPositionStat == null || adMojiSplash.adPositionStat == MojiAdPositionStat.AD_UNAVAILABLE || !(adMojiSplash.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY || adMojiSplash.mojiSpalsh != null)) {
            onSuccess(adMojiSplash);
            AdStatistics.getInstance().reportNoSplashAd(requestKey);
            MJLogger.i("AdSplashRequestCallback", "sea splash 轮播-AdSplashRequestCallback-无数据");
        } else {
            MJLogger.i("AdSplashRequestCallback", "sea splash 轮播-AdSplashRequestCallback-有数据");
        }


        // Runs whether or not an ad was found.
        incrementShowCount(adPreference);
    }
}
