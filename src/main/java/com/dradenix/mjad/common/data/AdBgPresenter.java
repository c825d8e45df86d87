/*
 * Runs the weather background ad: an extractor loads the ad and reports back through the IBgAdCtrl
 * callbacks, a view creater draws it, and a tag controller plus the scene manager are told when it
 * shows or hides. Call setListeners before attachListeners, because attachListeners hands the
 * stored avatar listener to the extractor and starts loading with this presenter as the callback.
 * showBgAd stores the ad in bgAd and posts drawing to the main thread. setAdVisible and
 * setViewCreater flip visibility and clear or save the blurred image url in preferences. Their
 * listener calls run directly on the main thread, or are posted there through the main-looper
 * handler.
 */
package com.dradenix.mjad.common.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dradenix.mjad.background.BgAdExtractor;
import com.dradenix.mjad.background.creater.BgAdViewCreater;
import com.dradenix.mjad.background.data.AdBg;
import com.dradenix.mjad.background.interfaces.IBgAdCtrl;
import com.dradenix.mjad.background.interfaces.IBgAdTagCtrl;
import com.dradenix.mjad.background.listener.IBgSwitchAvatarListener;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.dorsaren.MJSceneManager;

/**
 * @description: 背景页面的管理
 */
public class AdBgPresenter implements IBgAdCtrl {
    //广告是否显示
    private boolean adViewVisible = false;
    /**
     * Draws the ad; it is given this presenter as its callback when constructed.
     */
    private BgAdViewCreater viewCreater;
    //获取广告
    private BgAdExtractor extractor;
    /**
     * Set only through setListeners; while null, visibility changes skip the tag callbacks.
     */
    private IBgAdTagCtrl tagCtrl;
    private IBgSwitchAvatarListener avatarListener;
    /**
     * Last ad passed to showBgAd, nulled by setAdVisible; it is the fallback ad for
     * onBgAdViewVisible and gates resumeAd.
     */
    private AdBg bgAd;
    /**
     * Bound to the main looper so work from worker threads reaches the UI thread.
     */
    private android.os.Handler handler;


    /**
     * The creater gets this presenter as its callback, so it can report view changes back here.
     */
    public AdBgPresenter(Context context) {
        extractor = new BgAdExtractor(context);
        viewCreater = new BgAdViewCreater(context);
        viewCreater.setCallback(this);
        handler = new android.os.Handler(Looper.getMainLooper());
    }

    @Override
    public void setAdVisible(final boolean overplay) {
        // Cleared first so a later setViewCreater with no creater data cannot report this stale
        // ad.
        bgAd = null;
        // The saved blur url is emptied whenever the ad is hidden, so readers of the preference
        // never get a hidden ad's image.
        MojiAdPreference tinyPref = new MojiAdPreference();
        // 不显示广告时，清空保存的广告地址
        tinyPref.setWeatherBgAdBlurUrl("");

        // On the main thread the view and listeners are updated at once; otherwise the same three
        // steps are posted and run later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            //主线程
            if (viewCreater != null) {
                viewCreater.clearAd();
            }
            if (tagCtrl != null) {
                tagCtrl.onBgAdViewGone(overplay);
            }
            MJSceneManager.getInstance().setBgAdShowing(false);
        } else {
            //子线程
            if (handler == null) {
                handler = new android.os.Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (viewCreater != null) {
                        viewCreater.clearAd();
                    }
                    if (tagCtrl != null) {
                        tagCtrl.onBgAdViewGone(overplay);
                    }
                    MJSceneManager.getInstance().setBgAdShowing(false);
                }
            });
        }
        // Set on the calling thread at once, so isAdViewVisible can report false before the posted
        // UI work has run.
        adViewVisible = false;
    }

    @Override
    public void setViewCreater(final BgAdViewCreater creater) {
        // With a null creater no url is saved, and the previous value stays in preferences.
        if (creater != null) {
            //显示广告，记录广告的地址
            MojiAdPreference tinyPref = new MojiAdPreference();
            tinyPref.setWeatherBgAdBlurUrl(creater.currentImageUrl);
        }
        // Like setAdVisible, the flag changes at once, even when the listener call is posted.
        adViewVisible = true;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            MJLogger.d("zdxbgv2", "  onAdViewVisible 111111 ");

            if (tagCtrl != null) {
                // Prefers the ad the creater holds and falls back to the last ad from
                // showBgAd, which may be null.
                tagCtrl.onBgAdViewVisible(creater != null && creater.currentAd != null ? creater.currentAd : bgAd);
            }
            MJSceneManager.getInstance().setBgAdShowing(true);
        } else { //子线程
            MJLogger.d("zdxbgv2", "  onAdViewVisible 22222 ");
            if (handler == null) {
                handler = new android.os.Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (tagCtrl != null) {
                        tagCtrl.onBgAdViewVisible(creater != null && creater.currentAd != null ? creater.currentAd : bgAd);
                    }
                    MJSceneManager.getInstance().setBgAdShowing(true);
                }
            });
        }
        // Runs on the calling thread in both branches, so from a worker thread the showing flag is
        // set here and again in the posted runnable.
        MJSceneManager.getInstance().setBgAdShowing(true);
    }

    @Override
    public void setAvatarShown(boolean overplay) {
        MJLogger.d("zdxbgv2", "  onAdDataFail ");
        setAdVisible(overplay);
        if (viewCreater != null) {
            viewCreater.stopAnimation();
        }
    }

    @Override
    public void showBgAd(final AdBg adBg) {
        MJLogger.d("zdxbgv2", "  onAdDataSuccess ");
        bgAd = adBg;
        MJLogger.d("zdxbgv2", "  adBg == null ? " + (adBg == null) + "   bgAdViewCreater == null ?  " + (viewCreater == null));

        // A null ad or a missing creater counts as failure: the view is stopped and cleared, the
        // avatar path hides the ad, and a failed end is recorded for a non-null ad.
        if (adBg == null || viewCreater == null) {
            if (viewCreater != null) {
                viewCreater.stopAnimation();
                viewCreater.clearAd();
            }
            MJLogger.d("zdxbgv2", "    onAdDataFail 55555 ");
            setAvatarShown(true);
            //埋点统计去广告
            if (null != adBg) {
                AdStatistics.getInstance().setEndType(adBg.sessionId, AdStatistics.getInstance().endTypeFailed);
                AdStatistics.getInstance().endRecord(adBg.sessionId);
            }
            return;
        }

        // Drawing is always posted, even from the main thread. The session check drops an ad whose
        // sessionId no longer matches the extractor's current request id, for example a reply to
        // an earlier request.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (extractor != null && !TextUtils.isEmpty(extractor.getRequestId()) && adBg.sessionId.equals(extractor.getRequestId())) {
                    //设置数据
                    viewCreater.showAd(adBg, adBg.sessionId);
                }
            }
        });
    }

    /**
     * Reflects the latest setAdVisible or setViewCreater call, not whether the posted UI work has
     * finished.
     */
    public boolean isAdViewVisible() {
        return adViewVisible;
    }

    //设置监听
    public void attachListeners() {
        // The avatar listener must already be set, because the extractor receives whatever
        // avatarListener holds at this moment, possibly null.
        extractor.setAvatarSwitchListener(avatarListener);
        extractor.loadBg(this);
    }

    //恢复广告
    public void resumeAd() {
        // Resumes only when an ad has been received and not since cleared by setAdVisible.
        if (bgAd != null) {
            // Restarts the creater's dynamic layers only when bgAd is non-null, that is, after
            // showBgAd and before any hide.
            if (viewCreater != null) {
                viewCreater.resumeDynamicLayers();
            }
        }
    }

    /**
     * Only stores the references; they reach the extractor at the next attachListeners.
     */
    public void setListeners(IBgSwitchAvatarListener listener1, IBgAdTagCtrl listener3) {
        avatarListener = listener1;
        tagCtrl = listener3;
    }
}
