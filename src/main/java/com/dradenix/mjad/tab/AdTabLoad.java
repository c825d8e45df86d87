/*
 * Loads the resources for the bottom-tab ad and the two blocking ads, and reports each stage to a
 * LoadAdTabListener. requestTabAd stores the listener and fetches an AdTabAndBlocking through
 * AdTabRequest. It then branches on each part's adPositionStat: self priority downloads tab icons,
 * blocking images and icons on IO-thread tasks; third-SDK priority first asks a partner loader for
 * the material; third-API priority loads the image directly. Finished loads write drawables into
 * the same AdTabAndBlocking and usually call onAdTabLoaded again with it. The object given to the
 * constructor is compared with the fresh result when loadType is 3, so drawables already held for
 * the same second blocking can be reused.
 */
package com.dradenix.mjad.tab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.network.ISDKRequestCallBack;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.ThirdAdPartener;
import com.dradenix.mjad.tab.data.AdBlocking;
import com.dradenix.mjad.tab.data.AdTab;
import com.dradenix.mjad.tab.data.AdTabAndBlocking;
import com.dradenix.mjad.tab.db.BlockingDbManager;
import com.dradenix.mjad.tab.db.TabDbManager;
import com.dradenix.mjad.tab.network.AdBlockingAndIconLoadTask;
import com.dradenix.mjad.tab.network.AdBlockingGifLoadTask;
import com.dradenix.mjad.tab.network.AdBlockingTabIconLoadTask;
import com.dradenix.mjad.tab.network.AdTabDownLoadTask;
import com.dradenix.mjad.tab.network.AdTabRequest;
import com.dradenix.mjad.tab.network.AdTabRequestCallback;
import com.dradenix.mjad.third.LoadBaiduAd;
import com.dradenix.mjad.third.LoadGDTAd;
import com.dradenix.mjad.third.LoadTouTiaoAd;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdTabLoad {

    /**
     * Assigned in requestTabAd before any load starts; callbacks read the field when tasks finish,
     * so a later requestTabAd call sends pending results to the newer listener.
     */
    private LoadAdTabListener listener;
    private Context context;
    /**
     * adRequeestId of the third-SDK request currently in flight; a success whose id differs is
     * ignored, so an older response cannot overwrite a newer request's blocking.
     */
    private String thirdAdRequestId;
    /**
     * Only the value 3 turns on the path that reuses drawables from the constructor's
     * AdTabAndBlocking.
     */
    private int loadType;
    /**
     * Earlier AdTabAndBlocking, read only for the loadType 3 comparison; requestTabAd never
     * replaces it.
     */
    private AdTabAndBlocking tabAndBlocking;

    public AdTabLoad(Context context, AdTabAndBlocking tabAndBlocking, int loadType) {
        this.context = context;
        this.tabAndBlocking = tabAndBlocking;
        this.loadType = loadType;
    }

    /**
     * 加载大图icon
     */
    private void loadBlockingAndIcon(final AdTabAndBlocking tabAndBlocking, final boolean first) {
        //开始下载大图
        AdBlockingAndIconLoadTask task = new AdBlockingAndIconLoadTask(context, first ? tabAndBlocking.blocking : tabAndBlocking.blockingSecond, false, new BrandResLoadListener() {
            // The task's start is reported as onBlockingEnd; this mapping is the same in
            // loadPopupBlocking.
            @Override
            public void onLoadStart() {
                if (listener != null) {
                    listener.onBlockingEnd();
                }
            }

            @Override
            public void onLoadSuccess() {
                // Only the second blocking (first false) triggers onAdTabLoaded on success; the
                // first blocking only gets the start notice, and failures are ignored for both.
                if (listener != null && !first) {
                    listener.onAdTabLoaded(tabAndBlocking);
                }
            }

            @Override
            public void onLoadFailed() {
            }
        });
        // Runs with false as the task's third argument, while loadPopupBlocking passes true; this
        // flag is the only difference between the two methods.
        task.execute(ThreadType.IO_THREAD);
    }

    /**
     * 加载大图
     */
    private synchronized void loadBlockingImage(final AdTabAndBlocking tabAndBlocking) {
        // Always loads blockingSecond. A third-SDK ad takes its URL from adCommon.imageInfo, and
        // any other ad takes it from blockingImageInfo. When the context, a needed object or the
        // URL is missing, the method returns with no listener callback.
        String imgUrl;
        final AdBlocking adBlocking = tabAndBlocking.blockingSecond;
        if (adBlocking.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
            if (context == null || adBlocking == null || adBlocking.adCommon == null || adBlocking.adCommon.imageInfo == null ||
                    TextUtils.isEmpty(adBlocking.adCommon.imageInfo.imageUrl)) {
                return;
            }
            imgUrl = adBlocking.adCommon.imageInfo.imageUrl;
        } else {
            if (context == null || adBlocking == null || adBlocking.blockingImageInfo == null ||
                    TextUtils.isEmpty(adBlocking.blockingImageInfo.imageUrl)) {
                return;
            }
            imgUrl = adBlocking.blockingImageInfo.imageUrl;
        }

        MJLogger.debug("AdTabLoad", "Picasso load url = " + imgUrl);
        // The suffix check is case-sensitive, so ".gif" goes to AdBlockingGifLoadTask while ".GIF"
        // falls through to Picasso.
        if (imgUrl.endsWith(".gif")) {
            AdBlockingGifLoadTask task = new AdBlockingGifLoadTask(context, imgUrl, new GIfBlockingLoadListener() {
                @Override
                public void onGifLoaded(Drawable drawable) {
                    // A null drawable produces no callback; otherwise it is stored in
                    // adBlocking.blocking before the same tabAndBlocking is reported again.
                    if (drawable != null) {
                        adBlocking.blocking = drawable;
                        if (listener != null) {
                            listener.onAdTabLoaded(tabAndBlocking);
                        }
                    }
                }
            });
            task.execute(ThreadType.IO_THREAD);

        } else {
            // Picasso needs a target, so an ImageView created only for this load receives the
            // image, and its drawable is read back in onSuccess.
            final ImageView view = new ImageView(context);
            Picasso.with(context).load(imgUrl).into(view, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    MJLogger.debug("AdTabLoad", "Picasso onSuccess--proFile.getDrawable()=" + view.getDrawable());
                    if (view.getDrawable() != null) {
                        adBlocking.blocking = view.getDrawable();
                        if (listener != null) {
                            listener.onAdTabLoaded(tabAndBlocking);
                        }
                    }
                }

                @Override
                public void onError() {
                    // Load errors are only logged; the listener is not told.
                    MJLogger.debug("AdTabLoad", "Picasso onError--");
                }
            });
        }
    }

    /**
     * 加载底部icon
     */
    private void loadTabIcon(AdBlocking blocking) {
        // Loads the tab icon drawable for one blocking; the result arrives in onPostExecute on the
        // task's completion and is routed by the blocking's position.
        final AdBlocking adBlocking = blocking;
        AdBlockingTabIconLoadTask task = new AdBlockingTabIconLoadTask(context, adBlocking) {
            @Override
            protected void onPostExecute(StateListDrawable stateListDrawable) {
                super.onPostExecute(stateListDrawable);
                // On success the show is recorded on mBlockingTabControl and tabIconShow is set;
                // the time-page position goes to onTabIconLoaded and any other position goes to
                // onBlockingLoaded.
                if (stateListDrawable != null) {
                    adBlocking.mBlockingTabControl.recordShow();
                    adBlocking.tabIconShow = true;
                    if (adBlocking.position == MojiAdPosition.POS_BLOCKING_TAB_TIME_PAGE) {
                        listener.onTabIconLoaded(stateListDrawable);
                    } else {
                        listener.onBlockingLoaded(stateListDrawable);
                    }
                } else {
                    // On failure the time-page position reports onBlockingStart and any other
                    // position reports onAdTabEmpty, mirroring the success routing above.
                    adBlocking.tabIconShow = false;
                    if (adBlocking.position == MojiAdPosition.POS_BLOCKING_TAB_TIME_PAGE) {
                        listener.onBlockingStart();
                    } else {
                        listener.onAdTabEmpty();
                    }
                }
            }
        };
        task.execute(ThreadType.IO_THREAD);
    }

    /**
     * 加载tab icon
     */
    private void loadTabImages(final AdTab tab) {
        //开始下载tab静态资源
        if (tab != null && tab.isTabIconValid()) {
            // The download starts only when the tab's icons are valid; the top and bottom checks
            // below run right away, before this task finishes.
            AdTabDownLoadTask downLoadTask = new AdTabDownLoadTask(context, tab, null) {
                @Override
                protected void onPostExecute(List<StateListDrawable> stateListDrawables) {
                    super.onPostExecute(stateListDrawables);
                    if (stateListDrawables != null && stateListDrawables.size() >= 3) {//判断是否三个都加载成功
                        TabAdControl control = new TabAdControl(context);
                        control.setAdInfo(tab);
                        control.drawables = stateListDrawables;
                        // The TabAdControl carries the tab info together with the downloaded
                        // drawables; fewer than three drawables, or a null list, are reported like
                        // an invalid tab, as onBlockingEmpty.
                        if (listener != null) {
                            listener.onTabControlReady(control);
                        }
                    } else {
                        if (listener != null) {
                            listener.onBlockingEmpty();
                        }
                    }
                }
            };
            downLoadTask.execute(ThreadType.IO_THREAD);
        } else {
            if (listener != null) {
                listener.onBlockingEmpty();
            }
        }
        // The three checks are independent, so each call yields one callback per check: a valid
        // top gives its URL through onTabIconUrl and otherwise onAdTabStart; a valid bottom gives
        // onBlockingUrl and otherwise onIconEmpty.
        if (tab != null && tab.isTabTopValid()) {
            if (listener != null) {
                listener.onTabIconUrl(tab.tabTop.imageUrl);
            }
        } else {
            if (listener != null) {
                listener.onAdTabStart();
            }
        }
        if (tab != null && tab.isTabBottomValid()) {
            if (listener != null) {
                listener.onBlockingUrl(tab.tabBottom.imageUrl);
            }
        } else {
            if (listener != null) {
                listener.onIconEmpty();
            }
        }
    }

    private void showBlocking(AdTabAndBlocking tabAndBlocking) {
        // When is_popup is true the blocking goes through loadBlockingAndIcon, and otherwise
        // through loadPopupBlocking; both run with first false, so success reaches onAdTabLoaded.
        if (tabAndBlocking.blockingSecond.is_popup) {
            loadBlockingAndIcon(tabAndBlocking, false);
        } else {
            loadPopupBlocking(tabAndBlocking, false);
        }
    }

    /**
     * 加载大图icon
     */
    private void loadPopupBlocking(final AdTabAndBlocking tabAndBlocking, final boolean first) {
        //开始下载大图
        AdBlockingAndIconLoadTask task = new AdBlockingAndIconLoadTask(context, first ? tabAndBlocking.blocking : tabAndBlocking.blockingSecond, true, new BrandResLoadListener() {
            // Same callback mapping as loadBlockingAndIcon; the only difference is the true flag
            // passed to AdBlockingAndIconLoadTask.
            @Override
            public void onLoadStart() {
                if (listener != null) {
                    listener.onBlockingEnd();
                }
            }

            @Override
            public void onLoadSuccess() {
                if (listener != null && !first) {
                    listener.onAdTabLoaded(tabAndBlocking);
                }
            }

            @Override
            public void onLoadFailed() {
            }
        });
        task.execute(ThreadType.IO_THREAD);
    }

    /**
     * 加载第三方广告素材
     */
    private void loadThirdAdData(String requestKey, AdCommon commonAdMe, ISDKRequestCallBack callBack) {
        // The partner comes from the ad and picks a loader; a null ad, a null partner or an
        // unlisted partner fails at once with NODATA and the given requestKey.
        ThirdAdPartener partner = null;
        if (commonAdMe != null) {
            partner = commonAdMe.partener;
        }
        if (partner != null) {
            switch (partner) {
                case PARTENER_GDT:
                    // Loader objects are not kept, so results come only through callBack; GDT and
                    // Baidu get the application context, and TouTiao gets this instance's context.
                    new LoadGDTAd(AppDelegate.getAppContext(), requestKey, false, commonAdMe, callBack);
                    break;
                case PARTENER_BAIDU:
                    new LoadBaiduAd(AppDelegate.getAppContext(), requestKey, commonAdMe, callBack);
                    break;
                case PARTENER_TOUTIAO:
                    new LoadTouTiaoAd(context, requestKey, commonAdMe, callBack);
                    break;
                default:
                    callBack.onFailed(ERROR_CODE.NODATA, requestKey);
                    break;
            }
        } else {
            callBack.onFailed(ERROR_CODE.NODATA, requestKey);
        }
    }

    public void requestTabAd(LoadAdTabListener listener) {
        this.listener = listener;
        // With a null context the listener is still stored, but nothing is requested and no
        // callback fires.
        if (context != null) {
            AdTabRequest socketRequest = new AdTabRequest(context);
            socketRequest.request(new AdTabRequestCallback() {

                @Override
                public void onResult(final AdTabAndBlocking tabAndBlocking, final String mSessionId) {
                    // The raw result is reported first, even when null and before any resource
                    // loads; later onAdTabLoaded calls deliver the same object once drawables are
                    // filled in.
                    if (AdTabLoad.this.listener != null) {
                        AdTabLoad.this.listener.onAdTabLoaded(tabAndBlocking);
                    }

                    //分三种情况，self priority, 第三方sdk priority,第三方api priority
                    if (tabAndBlocking != null && tabAndBlocking.tab != null && tabAndBlocking.tab.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
                        // A self-priority tab only loads its own images; the else branch serves
                        // blocking tab icons instead and always ends with the three fallback
                        // callbacks.
                        loadTabImages(tabAndBlocking.tab);
                    } else {//下载tab图标资源
                        // Each blocking that is self priority and has a valid tab icon loads that
                        // icon; otherwise the first blocking reports onBlockingStart and the
                        // second reports onAdTabEmpty.
                        if (tabAndBlocking != null && tabAndBlocking.blocking != null && tabAndBlocking.blocking.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY &&
                                tabAndBlocking.blocking.isTabIconValid()) {
                            loadTabIcon(tabAndBlocking.blocking);
                        } else {
                            if (AdTabLoad.this.listener != null) {
                                AdTabLoad.this.listener.onBlockingStart();
                            }
                        }
                        if (tabAndBlocking != null && tabAndBlocking.blockingSecond != null && tabAndBlocking.blockingSecond.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY &&
                                tabAndBlocking.blockingSecond.isTabIconValid()) {
                            loadTabIcon(tabAndBlocking.blockingSecond);
                        } else {
                            if (AdTabLoad.this.listener != null) {
                                AdTabLoad.this.listener.onAdTabEmpty();
                            }
                        }
                        // Issued whenever the tab is not self priority, whatever the blocking icon
                        // loads above end up doing.
                        if (AdTabLoad.this.listener != null) {
                            AdTabLoad.this.listener.onTabIconEmpty();
                            AdTabLoad.this.listener.onAdTabStart();
                            AdTabLoad.this.listener.onIconEmpty();
                        }
                    }

                    //下载图标
                    if (tabAndBlocking != null && tabAndBlocking.blocking != null && tabAndBlocking.blocking.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY
                            && tabAndBlocking.blocking.isIconValid() && tabAndBlocking.blocking.isBlockingValid()) {
                        // BlockingDbManager.isLiveview on the first blocking's adId chooses the
                        // task flag: not live uses loadBlockingAndIcon, live uses
                        // loadPopupBlocking; both pass first true, so only onBlockingEnd is
                        // reported.
                        BlockingDbManager dbManager = new BlockingDbManager(context);
                        boolean isLive = dbManager.isLiveview(tabAndBlocking.blocking.adId);
                        if (!isLive) {
                            loadBlockingAndIcon(tabAndBlocking, true);
                        } else {
                            loadPopupBlocking(tabAndBlocking, true);
                        }
                    }//底部区域判断
                    if (tabAndBlocking != null && tabAndBlocking.blockingSecond != null && tabAndBlocking.blockingSecond.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY &&
                            tabAndBlocking.blockingSecond.isIconValid() && tabAndBlocking.blockingSecond.isBlockingValid()) {//下载图标

                        // Reuse applies only when loadType is 3 and the earlier object's second
                        // blocking has the same adId; otherwise showBlocking loads everything
                        // fresh.
                        if (loadType == 3) {
                            if (AdTabLoad.this.tabAndBlocking != null && AdTabLoad.this.tabAndBlocking.blockingSecond != null && AdTabLoad.this.tabAndBlocking.blockingSecond.adId == tabAndBlocking.blockingSecond.adId) {//如果之前存在一样的信息
                                if (tabAndBlocking.blockingSecond.is_popup
                                        && AdTabLoad.this.tabAndBlocking.blockingSecond.blockingImageInfo.imageUrl.equals(tabAndBlocking.blockingSecond.blockingImageInfo.imageUrl)) {//如果地址一样 判断是否之前加载过
                                    // A popup whose image URL is unchanged copies the blocking,
                                    // icon, close and closeAnimation drawables from the earlier
                                    // object and reports at once with no download; if the earlier
                                    // blocking drawable is null, it reloads instead.
                                    if (AdTabLoad.this.listener != null && AdTabLoad.this.tabAndBlocking.blockingSecond.blocking != null) {
                                        tabAndBlocking.blockingSecond.blocking = AdTabLoad.this.tabAndBlocking.blockingSecond.blocking;
                                        tabAndBlocking.blockingSecond.icon = AdTabLoad.this.tabAndBlocking.blockingSecond.icon;
                                        tabAndBlocking.blockingSecond.close = AdTabLoad.this.tabAndBlocking.blockingSecond.close;
                                        tabAndBlocking.blockingSecond.closeAnimation = AdTabLoad.this.tabAndBlocking.blockingSecond.closeAnimation;
                                        AdTabLoad.this.listener.onAdTabLoaded(tabAndBlocking);
                                    } else {//重新加载图标
                                        loadBlockingAndIcon(tabAndBlocking, false);
                                    }
                                } else if (AdTabLoad.this.tabAndBlocking.blockingSecond.iconInfo.iconUrl.equals(tabAndBlocking.blockingSecond.iconInfo.iconUrl)) {
                                    // A non-popup, or a changed image URL, with an unchanged icon
                                    // URL reuses only the icon and otherwise reloads through
                                    // loadPopupBlocking; any other difference goes to
                                    // showBlocking.
                                    if (AdTabLoad.this.listener != null && AdTabLoad.this.tabAndBlocking.blockingSecond.icon != null) {
                                        tabAndBlocking.blockingSecond.icon = AdTabLoad.this.tabAndBlocking.blockingSecond.icon;
                                        AdTabLoad.this.listener.onAdTabLoaded(tabAndBlocking);
                                    } else {
                                        loadPopupBlocking(tabAndBlocking, false);
                                    }
                                } else {
                                    showBlocking(tabAndBlocking);
                                }
                            } else {
                                showBlocking(tabAndBlocking);
                            }
                        } else {
                            showBlocking(tabAndBlocking);
                        }
                    } else if (tabAndBlocking != null && tabAndBlocking.blockingSecond != null && tabAndBlocking.blockingSecond.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY &&
                            tabAndBlocking.blockingSecond.adCommon != null) {
                        ArrayList<AdCommon> nativeAdCommons = new ArrayList<>();
                        nativeAdCommons.add(tabAndBlocking.blockingSecond.adCommon);
                        // The id is recorded before the SDK load starts, so onSuccess can compare
                        // against it.
                        thirdAdRequestId = tabAndBlocking.blockingSecond.adCommon.adRequeestId;
                        // The session id from the response serves as the request key for the
                        // partner loader.
                        loadThirdAdData(mSessionId, tabAndBlocking.blockingSecond.adCommon, new ISDKRequestCallBack() {
                            @Override
                            public void onFailed(ERROR_CODE error, String key) {
                                MJLogger.debug("AdTabLoad", "loadThirdAdData onFailed--ERROR_CODE=" + error);
                            }

                            @Override
                            public void onSuccess(AdCommon adMe, String key) {
                                // A matching result replaces adCommon with the SDK-filled ad,
                                // whose imageInfo then supplies the URL in loadBlockingImage;
                                // failures are only logged.
                                if (tabAndBlocking != null && tabAndBlocking.blockingSecond != null && adMe != null && thirdAdRequestId.equals(adMe.adRequeestId)) {
                                    tabAndBlocking.blockingSecond.adCommon = adMe;
                                    MJLogger.debug("AdTabLoad", "mAdMeBlocking=" + tabAndBlocking.blockingSecond.toString());
                                    loadBlockingImage(tabAndBlocking);
                                }

                            }
                        });
                    } else if (tabAndBlocking != null && tabAndBlocking.blockingSecond != null && tabAndBlocking.blockingSecond.adPositionStat == MojiAdPositionStat.AD_THIRD_API_PRIORITY
                            && tabAndBlocking.blockingSecond.isBlockingValid()) {
                        // A third-API blocking needs no SDK call: loadBlockingImage reads its own
                        // blockingImageInfo directly.
                        MJLogger.debug("AdTabLoad", "mAdMeBlocking=" + tabAndBlocking.blockingSecond.toString());
                        loadBlockingImage(tabAndBlocking);

                    }
                }

                @Override
                public void onFailure(ERROR_CODE error, String requestKey) {
                    // A failed tab request is only logged; the listener gets no callback.
                    MJLogger.debug("AdTabLoad", "onFailed--ERROR_CODE=" + error);
                }
            });
        }
    }

    /**
     * Reads the stored AdTab from TabDbManager in the background and returns the top image URL
     * when the top is valid, or null otherwise. The listener is assigned directly on the field,
     * and it receives the URL, or null, in onPostExecute. If the field is still null when the task
     * finishes, the result is dropped.
     */
    static class LoadTabTopTask extends MJAsyncTask<Void, Void, String> {
        LoadAdTabTopListener listener;

        @Override
        protected String doInBackground(Void... voids) {
            TabDbManager dbManager = new TabDbManager();
            AdTab tab = dbManager.loadTab();
            if (tab != null && tab.isTabTopValid()) {
                return tab.tabTop.imageUrl;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String imgPath) {
            super.onPostExecute(imgPath);
            if (listener != null) {
                listener.onTopImageLoaded(imgPath);
            }
        }

        protected LoadTabTopTask() {
            super(null);
        }
    }
}
