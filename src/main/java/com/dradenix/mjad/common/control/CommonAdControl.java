/*
 * Drives one AdCommon ad: it records impressions, binds the GDT native ad data to its container,
 * and handles third-party clicks. recordShow branches on adPositionStat; third-party SDK and API
 * ads record once, guarded by the inherited isNeedRecordShow flag, while self-priority ads record
 * on every call. For GDT ads, recordShow gathers the container's children as click views and calls
 * bindGDTDataListener, which binds the ad and registers a listener that records clicks.
 * setThirdClick fills coordinate placeholders in clickUrl and sends a click stat, then passes the
 * click to Baidu or opens skipUrl in BrowserActivity.
 */
package com.dradenix.mjad.common.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradenix.mjad.base.AdClickDataControl;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.statistics.AdMaterialStat;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.webview.BrowserActivity;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonAdControl extends AdClickDataControl<AdCommon> {
    private static final String TAG_GDT = "LoadGDTAd2.0";
    private static final String TAG_TT = "LoadTouTiaoAd";
    /**
     * Set together by setSkipUrl and read only in the PARTENER_SXYJ branch of setThirdClick.
     */
    private String skipUrl;
    private String skipTitle;

    public CommonAdControl(Context mContext) {
        super(mContext);
    }

    /**
     * 第一次回调的时候deal 掉
     *
     * @param adData
     */
    private void updateAdStatusChanged(final AdCommon adCommon, NativeUnifiedADData adData) {
        // Ads that are not app ads log a browse entry and stop; the app status is read only for
        // app ads.
        if (!adData.isAppAd()) {
            MJLogger.logDebug(TAG_GDT, "浏览:   " + AdUtil.describeAdCommon(adCommon));
            return;
        }
        // Each status value only picks a log message: 4 logs the download progress as a
        // percentage, and unlisted values log like a non-app ad.
        final int appStatus = adData.getAppStatus();
        switch (appStatus) {
            case 0:
                MJLogger.logDebug(TAG_GDT, "下载:   " + AdUtil.describeAdCommon(adCommon));
                break;
            case 8:
                MJLogger.logDebug(TAG_GDT, "安装:   " + AdUtil.describeAdCommon(adCommon));
                break;
            case 16:
                MJLogger.logDebug(TAG_GDT, "下载失败，重新下载:   " + AdUtil.describeAdCommon(adCommon));
                break;
            case 4:
                MJLogger.logDebug(TAG_GDT, adData.getProgress() + "%");
                break;
            case 2:
                MJLogger.logDebug(TAG_GDT, "更新:   " + AdUtil.describeAdCommon(adCommon));
                break;
            case 1:
                MJLogger.logDebug(TAG_GDT, "启动:   " + AdUtil.describeAdCommon(adCommon));
                break;
            default:
                MJLogger.logDebug(TAG_GDT, "浏览:   " + AdUtil.describeAdCommon(adCommon));
                break;
        }
    }

    public void recordShow(View container) {
        // A null ad or an unavailable position records nothing.
        if (getAdInfo() != null && getAdInfo().adPositionStat != MojiAdPositionStat.AD_UNAVAILABLE) {
            if (getAdInfo().adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                // The material stat goes out before the partner checks, so if a partner branch
                // below leaves the flag set (for example container is null), a later call sends
                // the stat again.
                if (isNeedRecordShow && getAdInfo().partener != null) {
                    new AdMaterialStat().sendCommonAdStat(true, getAdInfo());
                    switch (getAdInfo().partener) {
                        case PARTENER_BAIDU:
                            if (getAdInfo().baiduAd != null && container != null) {
                                // Clearing the flag before recording makes later calls for this
                                // SDK ad skip both the stat and the impression.
                                isNeedRecordShow = false;
                                super.recordShow();
                                getAdInfo().baiduAd.recordImpression(container);
                            }
                            break;
                        case PARTENER_GDT:
                            if (getAdInfo().gdtDataAd != null && container != null) {
                                isNeedRecordShow = false;
                                super.recordShow();
                                // The click views are the container's direct children; a container
                                // that is not a NativeAdContainer still records the show but binds
                                // no GDT listener.
                                List<View> clickViews = new ArrayList<>();
                                if (container instanceof NativeAdContainer) {
                                    NativeAdContainer layout = (NativeAdContainer) container;
                                    int count = layout.getChildCount();
                                    for (int i = 0; i < count; i++) {
                                        View childAt = layout.getChildAt(i);
                                        clickViews.add(childAt);
                                    }
                                    bindGDTDataListener((ViewGroup) container, clickViews, false);
                                }
                            }
                            break;
                        case PARTENER_TOUTIAO:

                            // Toutiao ads only record the base show here; no SDK impression call
                            // is made.
                            if (getAdInfo().ttFeedAd != null && container != null) {
                                isNeedRecordShow = false;
                                super.recordShow();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // API-priority ads record the base show once, with no stat and no partner work.
                if (getAdInfo().adPositionStat == MojiAdPositionStat.AD_THIRD_API_PRIORITY) {
                    if (isNeedRecordShow) {
                        isNeedRecordShow = false;
                        super.recordShow();
                    }
                } else if (getAdInfo().adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
                    // Self-priority ads bypass the flag and record on every call.
                    super.recordShow();
                }
            }
        }
    }

    public void bindGDTDataListener(ViewGroup convertView, final List<View> clickViews, final boolean showOnly) {
        // Without a context, an ad or its GDT data nothing is bound and no status is logged.
        if (mContext == null || getAdInfo() == null || getAdInfo().gdtDataAd == null) {
            MJLogger.logDebug(TAG_GDT, " bindGDTData2.0 convertView is null ! ad view gone ");
            return;
        }
        final AdCommon adCommon = getAdInfo();
        final NativeUnifiedADData adData = adCommon.gdtDataAd;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
        // The cast needs convertView to be a NativeAdContainer; recordShow only calls this after
        // checking that.
        adData.bindAdToView(mContext, (NativeAdContainer) convertView, params, clickViews);
        // The event listener is set on a pool thread, so it can be registered after this method
        // returns; an exception there is only logged.
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    adData.setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADError(AdError adError) {
                            MJLogger.logInfo(TAG_GDT, "错误回调 error code :" + adError.getErrorCode() + "  error msg: " + adError.getErrorMsg() + "error:   " + AdUtil.describeAdCommon(adCommon));

                        }

                        @Override
                        public void onADExposed() {
                            MJLogger.logInfo(TAG_GDT, "广告曝光:   " + AdUtil.describeAdCommon(adCommon));
                        }

                        @Override
                        public void onADStatusChanged() {
                        }

                        @Override
                        public void onADClicked() {
                            MJLogger.logInfo(TAG_GDT, "广告被点击:   " + AdUtil.describeAdCommon(adCommon));
                            // A GDT click is reported through the inherited recordClick, so clicks
                            // are counted only once this listener is in place.
                            recordClick();
                        }
                    });
                } catch (Exception ex) {
                    MJLogger.logException(TAG_GDT, ex);
                }
            }
        });
        //第一次更新
        updateAdStatusChanged(adCommon, adData);
        if (AdUtil.isGdtAd(adCommon) && this instanceof CommonAdStyleViewControl) {
            ((CommonAdStyleViewControl) this).getCreater();
        }
    }

    @Override
    public void setClick(View view) {
        super.setClick(view);
    }

    /**
     * 点击后在浏览器页打开的地址和标题
     *
     * @param url
     * @param title
     */
    public void setSkipUrl(String url, String title) {
        // Either value may be null; setThirdClick skips the browser when the URL is empty and
        // leaves out the title extra when the title is empty.
        skipUrl = url;
        skipTitle = title;
    }

    @Override
    public String toString() {
        if (getAdInfo() == null) {
            return "getAdInfo null";
        } else if (getAdInfo() instanceof List) {
            return Arrays.toString(((List) getAdInfo()).toArray());
        } else {
            return getAdInfo().toString();
        }
    }

    @Override
    protected void setThirdClick(AdCommon adCommon, View view) {
        // The superclass handling runs first, so it sees clickUrl before the placeholders below
        // are replaced.
        super.setThirdClick(adCommon, view);
        //替换点击链接中的坐标占位符
        if (adCommon != null && adCommon.addCoordinate == 1) {
            if (!TextUtils.isEmpty(adCommon.clickUrl)) {
                // Each placeholder is swapped for a number, e.g. "w=__WIDTH__&x=__DOWN_X__" with
                // viewWidth 320 and down_x 15 becomes "w=320&x=15"; the result is written back to
                // clickUrl, so later clicks find no placeholders left.
                adCommon.clickUrl = adCommon.clickUrl.replaceAll("__WIDTH__", String.valueOf(adCommon.viewWidth))
                        .replaceAll("__HEIGHT__", String.valueOf(adCommon.adViewHeight))
                        .replaceAll("__DOWN_X__", String.valueOf(adCommon.down_x))
                        .replaceAll("__DOWN_Y__", String.valueOf(adCommon.down_y))
                        .replaceAll("__UP_X__", String.valueOf(adCommon.up_x))
                        .replaceAll("__UP_Y__", String.valueOf(adCommon.up_y));
            }
        }
        //处理第三方点击data rerport
        new AdMaterialStat().sendCommonAdStat(false, adCommon);
        // adCommon must be non-null; without a partener there is no partner-specific handling.
        if (adCommon.partener == null) {
            return;
        }
        switch (adCommon.partener) {
            case PARTENER_BAIDU:
                if (adCommon.baiduAd != null) {
                    adCommon.baiduAd.handleClick(view);
                }
                break;
            case PARTENER_SXYJ:
                // The SXYJ partner opens skipUrl in the in-app browser, and only when a URL was
                // set.
                if (!TextUtils.isEmpty(skipUrl)) {
                    final Intent intent = new Intent(contextAd, BrowserActivity.class);
                    // Starting an activity from a context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK, or Android throws.
                    if (!(contextAd instanceof Activity)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    if (!TextUtils.isEmpty(skipTitle)) {
                        intent.putExtra("title", skipTitle);
                    }
                    intent.putExtra("target_url", skipUrl);
                    contextAd.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
