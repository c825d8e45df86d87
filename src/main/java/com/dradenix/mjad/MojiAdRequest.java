/*
 * Builds one request object per ad kind (avatar, background, common, multi-position, feed stream,
 * splash and tab) around the stored Context, and passes the caller's callback to it. Some methods
 * wrap that callback to turn raw results into controls, report errors to statistics, or clear a
 * per-position loading flag. The positionLoading and positionTimes maps are shared state:
 * loadCombinedAvatarAd sets them to throttle repeated avatar suit requests, and the callbacks set
 * the flag back to false when a request ends. commentsId is set by requestCommentsAd and passed to
 * every later common request. bindTabAd maps tab-ad loading events onto caller-supplied tab views.
 */
package com.dradenix.mjad;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.imageview.TabImageView;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.avatar.AvatarAdControl;
import com.dradenix.mjad.avatar.AvatarClothesAdControl;
import com.dradenix.mjad.avatar.AvatarPropsAdControl;
import com.dradenix.mjad.avatar.control.AvatarAdCombinedCallBack;
import com.dradenix.mjad.avatar.control.AvatarAdConCallback;
import com.dradenix.mjad.avatar.data.AvatarAdInfo;
import com.dradenix.mjad.avatar.network.AdAvatarCardRequest;
import com.dradenix.mjad.avatar.network.AdAvatarCardRequestCallback;
import com.dradenix.mjad.avatar.network.AdAvatarRequest;
import com.dradenix.mjad.avatar.network.AdAvatarRequestCallback;
import com.dradenix.mjad.avatar.network.AdAvatarSuitRequest;
import com.dradenix.mjad.avatar.network.AdAvatarSuitRequestCallback;
import com.dradenix.mjad.avatar.network.AvatarAssistDetailRequest;
import com.dradenix.mjad.avatar.network.AvatarAssistDetailRequestCallback;
import com.dradenix.mjad.avatar.network.AvatarDownloadStatisticsRequest;
import com.dradenix.mjad.avatar.network.AvatarDownloadStatisticsRequestCallback;
import com.dradenix.mjad.avatar.network.AvatarStarResourceRequest;
import com.dradenix.mjad.avatar.network.AvatarStarResourceRequestCallback;
import com.dradenix.mjad.avatar.network.AvatarSuitDetailRequest;
import com.dradenix.mjad.avatar.network.AvatarSuitDetailRequestCallback;
import com.dradenix.mjad.background.BgAdCallback;
import com.dradenix.mjad.background.data.AdBg;
import com.dradenix.mjad.background.network.AdBackgroundRequest;
import com.dradenix.mjad.background.network.AdBgRequestCallback;
import com.dradenix.mjad.base.AbsAdDataControl;
import com.dradenix.mjad.common.CommonAdCallback;
import com.dradenix.mjad.common.CommonMultiAdCallback;
import com.dradenix.mjad.common.config.AdCommonParamsBuilder;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.data.AdSuitClothesReqMsg;
import com.dradenix.mjad.common.data.FeedInterval;
import com.dradenix.mjad.common.network.AdCommonRequest;
import com.dradenix.mjad.common.network.AdCommonRequestCallBack;
import com.dradenix.mjad.common.network.AdFeedStreamRequest;
import com.dradenix.mjad.common.network.AdFeedStreamRequestCallBack;
import com.dradenix.mjad.common.network.AdMultiRequest;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.splash.network.AdSplashRequest;
import com.dradenix.mjad.splash.network.AdSplashRequestCallback;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.tab.AdTabLoad;
import com.dradenix.mjad.tab.LoadAdTabListener;
import com.dradenix.mjad.tab.OnBindDataListener;
import com.dradenix.mjad.tab.TabAdControl;
import com.dradenix.mjad.tab.data.AdTabAndBlocking;
import com.dradenix.mjad.tab.event.UpdateTopTabEvent;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MojiAdRequest {

    /**
     * Start time in milliseconds of the last throttled request for each position. Only
     * loadCombinedAvatarAd writes it, and always together with setting the matching
     * positionLoading entry to true.
     */
    private Map<AdCommonInterface.AdPosition, Long> positionTimes = new HashMap<>();
    /**
     * Stays -1 until requestCommentsAd sets it. Every AdCommonRequest built later receives the
     * current value, so a value set for the comments page is also sent with requests for other
     * positions.
     */
    private int commentsId = -1;
    Context context;


    public MojiAdRequest(Context context) {
        this.context = context;
    }


    /**
     * The callback timeout is set to 3000 ms before load starts. The 3500 ms throttle window in
     * loadCombinedAvatarAd is longer than this timeout.
     */
    private void requestAvatarAd(AdSuitClothesReqMsg suitClothesReqMsg, AdAvatarRequestCallback avatarAdRequestCallback) {
        avatarAdRequestCallback.setTimeoutMillis(3000L);
        AdAvatarRequest adAvatarRequest = new AdAvatarRequest(context, suitClothesReqMsg);
        adAvatarRequest.load(avatarAdRequestCallback);
    }

    /**
     * 获取捏脸助手详情
     *
     * @param avatarAssistDetailRequestCallback
     */
    public void requestAvatarAssistDetail(AvatarAssistDetailRequestCallback avatarAssistDetailRequestCallback) {
        AvatarAssistDetailRequest avatarAssistDetailRequest = new AvatarAssistDetailRequest(context);
        avatarAssistDetailRequest.request(avatarAssistDetailRequestCallback);
    }

    /**
     * 获取捏脸助手卡牌广告
     *
     * @param avatarAdCardRequestCallback
     */
    public void requestAvatarCard(AdAvatarCardRequestCallback avatarAdCardRequestCallback) {
        AdAvatarCardRequest adAvatarCardRequest = new AdAvatarCardRequest(context);
        adAvatarCardRequest.load(avatarAdCardRequestCallback);
    }


    public void requestStarResource(AvatarStarResourceRequestCallback callback) {
        AvatarStarResourceRequest request = new AvatarStarResourceRequest(context);
        request.request(callback);
    }

    public void requestAvatarSuit(AdAvatarSuitRequestCallback callback) {
        AdAvatarSuitRequest avatarAdRequest = new AdAvatarSuitRequest(context);
        avatarAdRequest.request(callback);
    }

    public void requestSuitDetail(AvatarSuitDetailRequestCallback callback) {
        AvatarSuitDetailRequest avatarSuitDetailRequest = new AvatarSuitDetailRequest(context);
        avatarSuitDetailRequest.request(callback);
    }

    /**
     * True while a throttled request for a position is in flight; a missing or false entry means
     * the position is free. Only loadCombinedAvatarAd sets it to true. The avatar callbacks set it
     * to false, and so do the common and multi callbacks when their support flag is set.
     */
    Map<AdCommonInterface.AdPosition, Boolean> positionLoading = new HashMap<>();

    /**
     * Returns the callback's requestKey, which is read right after the request has been issued.
     */
    public String requestBgAd(final BgAdCallback callback) {
        AdBgRequestCallback bgAdRequestCallback = new AdBgRequestCallback() {
            @Override
            public void onResult(ArrayList<AdBg> adBgInfos, String sessionId) {
                callback.onSuccess(adBgInfos, sessionId);
            }

            @Override
            public void onFailure(ERROR_CODE error_code, String sessionId) {
                callback.onFailed(error_code, sessionId);
                // The caller's onFailed runs before the statistics report. Only NODATA (typeTwo)
                // and TIMEOUT (typeFour) are reported; other error codes are only forwarded.
                switch (error_code) {
                    case NODATA:
                        AdStatistics.getInstance().reportBgRequestError(sessionId, AdStatistics.getInstance().typeTwo);
                        break;
                    case TIMEOUT:
                        AdStatistics.getInstance().reportBgRequestError(sessionId, AdStatistics.getInstance().typeFour);
                        break;
                }
            }
        };
        bgAdRequestCallback.setPostToMain(false);
        AdBackgroundRequest adBackgroundRequest = new AdBackgroundRequest(context);
        adBackgroundRequest.request(bgAdRequestCallback);
        MJLogger.log("zdxtime", " 请求 id  -> " + bgAdRequestCallback.requestKey);
        return bgAdRequestCallback.requestKey;
    }

    /**
     * Drops a call while an earlier suit-clothes request is still marked loading and started at
     * most 3500 ms ago. Example: a request starts at t=1000 and has not finished. A call at t=4000
     * (3000 ms later) returns with no callback, and a call at t=4600 (3600 ms later) starts a new
     * request. Once a callback has cleared the flag, the next call goes through at once.
     */
    public void loadCombinedAvatarAd(AdSuitClothesReqMsg suitClothesReqMsg, final AvatarAdCombinedCallBack combinedCallback) {

        MJLogger.log("zdx3", "   getCombinedAvatarAd 111111");
        // The null check runs before the Boolean is unboxed. Whenever the flag is true a time
        // entry exists, because both are written together below, so the get on positionTimes
        // cannot return null here.
        if (positionLoading.get(AdCommonInterface.AdPosition.POS_AVATAR_SUIT_CLOTHES) != null
                && positionLoading.get(AdCommonInterface.AdPosition.POS_AVATAR_SUIT_CLOTHES)
                && System.currentTimeMillis() - positionTimes.get(AdCommonInterface.AdPosition.POS_AVATAR_SUIT_CLOTHES) <= 3500) {
            // A throttled call returns without invoking combinedCallback, so the caller gets
            // neither success nor failure.
            return;
        }
        // Both values are recorded before the request starts, so a call arriving while it is in
        // flight sees them.
        positionLoading.put(AdCommonInterface.AdPosition.POS_AVATAR_SUIT_CLOTHES, true);
        positionTimes.put(AdCommonInterface.AdPosition.POS_AVATAR_SUIT_CLOTHES, System.currentTimeMillis());
        MJLogger.log("zdx3", "   getCombinedAvatarAd    2222222 ");
        requestAvatarAd(suitClothesReqMsg, new AdAvatarRequestCallback() {
            @Override
            public void onResult(AvatarAdInfo adInfo, String sessionId) {
                combinedCallback.onSuccess(adInfo, sessionId);
                // On success the flag is cleared only after onSuccess returns, so a new call made
                // from inside onSuccess is still throttled. On failure the flag is cleared first.
                positionLoading.put(AdCommonInterface.AdPosition.POS_AVATAR_SUIT_CLOTHES, false);
            }

            @Override
            public void onFailure(ERROR_CODE error_code, String sessionId) {
                positionLoading.put(AdCommonInterface.AdPosition.POS_AVATAR_SUIT_CLOTHES, false);
                combinedCallback.onFailed(error_code, sessionId);
            }
        });
    }

    /**
     * 通用广告请求
     *
     * @param areaInfo       地址信息
     * @param adPosition     广告位ID
     * @param commonCallback 请求结果回调
     */
    public void requestCommonAd(final AreaInfo areaInfo, final AdCommonInterface.AdPosition adPosition, final CommonAdCallback commonCallback) {
        requestCommonAdWithFlag(areaInfo, false, adPosition, commonCallback);
    }

    /**
     * 通用广告请求
     *
     * @param areaInfo         地址信息
     * @param supporPrePostion 为 true 时请求结束后重置该广告位的请求状态
     * @param adPosition       广告位ID
     * @param commonCallback   请求结果回调
     */
    public void requestCommonAdWithFlag(final AreaInfo areaInfo, final boolean supporPrePostion, final AdCommonInterface.AdPosition adPosition, final CommonAdCallback commonCallback) {
        AdCommonRequest adCommonRequest = null;
        // A null areaInfo sends -1 as the city id.
        if (areaInfo != null) {
            adCommonRequest = new AdCommonRequest(areaInfo.cityId, context, adPosition, commentsId);
        } else {
            adCommonRequest = new AdCommonRequest(-1, context, adPosition, commentsId);
        }
        adCommonRequest.request(new AdCommonRequestCallBack() {


            @Override
            public void onResult(List<AdCommon> adCommons, String sessionId) {
                // The caller always receives a list: it is empty when adCommons is null or empty,
                // and otherwise holds one CommonAdControl per AdCommon in the same order.
                List<CommonAdControl> absAdDataControls = new ArrayList<>();
                if (adCommons != null && adCommons.size() > 0) {
                    for (AdCommon adCommon : adCommons) {
                        CommonAdControl commonAdControl = new CommonAdControl(context);
                        commonAdControl.setAdInfo(adCommon);
                        absAdDataControls.add(commonAdControl);

                    }
                }
                commonCallback.onSuccess(absAdDataControls, sessionId);
                // Only callers that pass true reset the position's flag. requestCommonAd and
                // requestCommonAdAtPosition both pass false.
                if (supporPrePostion) {
                    positionLoading.put(adPosition, false);
                }

            }

            @Override
            public void onFailure(ERROR_CODE error_code, String sessionId) {
                commonCallback.onFailed(error_code, sessionId);
                if (supporPrePostion) {
                    positionLoading.put(adPosition, false);
                }
            }
        });
    }

    /**
     * 通用广告请求
     *
     * @param adPosition     广告位ID
     * @param commonCallback 请求结果回调
     */
    public void requestCommonAdAtPosition(final AdCommonInterface.AdPosition adPosition, final CommonAdCallback commonCallback) {

        // With no area, the request is built with city id -1.
        requestCommonAdWithFlag(null, false, adPosition, commonCallback);
    }

    /**
     * 捏脸助手增加下载统计
     *
     * @param callback 请求结果回调
     */
    public void sendAvatarDownloadStatistics(AvatarDownloadStatisticsRequestCallback callback) {
        // Only delegates to requestDownloadStatistics with the same callback.
        requestDownloadStatistics(callback);
    }

    public void requestDownloadStatistics(final AvatarDownloadStatisticsRequestCallback callback) {
        AvatarDownloadStatisticsRequest downloadStatisticsRequest = new AvatarDownloadStatisticsRequest(context);
        downloadStatisticsRequest.request(callback);
    }

    /**
     * The position is fixed to POS_FEED_ARTICLE_STREAM, and the request uses the given activity
     * rather than the stored context.
     */
    public void requestFeedStream(List<FeedInterval> intervals, List<Long> exits, Activity activity, AdFeedStreamRequestCallBack callback) {

        new AdFeedStreamRequest(activity, AdCommonInterface.AdPosition.POS_FEED_ARTICLE_STREAM, intervals, exits).request(callback);
    }

    /**
     * Same as requestFeedStream, but the caller chooses the position and also passes saveIndex.
     */
    public void requestFeedStreamAt(AdFeedStreamRequestCallBack callback, List<FeedInterval> intervals, int saveIndex, List<Long> exits, AdCommonInterface.AdPosition adPosition, Activity activity) {
        AdFeedStreamRequest adFeedStreamRequest = new AdFeedStreamRequest(activity, adPosition, intervals, saveIndex, exits);
        adFeedStreamRequest.request(callback);
    }

    /**
     * 时光评论页广告回调
     */
    public void requestCommentsAd(int commentId, CommonAdCallback callback) {
        // The id is stored even when it is negative. A negative id starts no request and invokes
        // no callback, while a non-negative id is sent with this and every later common request.
        commentsId = commentId;
        if (commentsId > -1) {
            requestCommonAdAtPosition(AdCommonInterface.AdPosition.POS_TIME_VIEW_COMMENTS_LIST_NEW, callback);
        }
    }

    public void requestMultiAd(final AdCommonParamsBuilder adCommonParamsBuilder, final CommonMultiAdCallback callback) {
        // A null builder or callback returns silently.
        if (adCommonParamsBuilder == null || callback == null) {
            return;
        }
        AdMultiRequest adMultiRequest = new AdMultiRequest(adCommonParamsBuilder.getPositions(), adCommonParamsBuilder.getAreaId(), context, adCommonParamsBuilder.getAdPosition());
        adMultiRequest.request(new AdCommonRequestCallBack() {
            @Override
            public void onResult(List<AdCommon> adCommons, String sessionId) {
                MJLogger.log("zdxicon", "  -----  getMultiAdInfo ---onSuccess --- --- ");
                // Passes the raw AdCommon list, unlike requestCommonAdWithFlag, which wraps each
                // item in a CommonAdControl.
                callback.onSuccess(adCommons, sessionId);
                if (adCommonParamsBuilder.isSupportPrePosition()) {
                    positionLoading.put(adCommonParamsBuilder.getAdPosition(), false);
                }
            }

            @Override
            public void onFailure(ERROR_CODE error_code, String sessionId) {
                // Null-safe logging: an empty or null session id and a null error code are logged
                // as empty text.
                MJLogger.log("zdxicon", new StringBuilder().append("  -----  getMultiAdInfo ---onFailed --sessionid- --- ").append(TextUtils.isEmpty(sessionId) ? "" : sessionId)
                                .append("   error_code-- ").append(error_code != null ? error_code.toString() : "")
                                .toString());
                callback.onFailed(error_code, sessionId);
                if (adCommonParamsBuilder.isSupportPrePosition()) {
                    positionLoading.put(adCommonParamsBuilder.getAdPosition(), false);
                }
            }
        });
    }

    /**
     * app启动广告位
     */
    public String requestSplashAd(AdSplashRequestCallback adSplashRequestCallback) {
        // The context and post-to-main setting are applied to the callback before request runs.
        // The returned requestId is read after request has been called.
        adSplashRequestCallback.setContext(context);
        adSplashRequestCallback.setPostToMain(false);
        AdSplashRequest adSplashRequest = new AdSplashRequest(context);
        adSplashRequest.request(adSplashRequestCallback);
        return adSplashRequest.requestId;
    }

    /**
     * app启动广告位
     */
    public String requestSplashAdWithFlag(AdSplashRequestCallback adSplashRequestCallback) {
        // Unlike requestSplashAd, this variant marks the callback suppressed, builds the request
        // with true, and leaves post-to-main unchanged.
        adSplashRequestCallback.setContext(context);
        adSplashRequestCallback.setSuppressed(true);
        AdSplashRequest adSplashRequest = new AdSplashRequest(context, true);
        adSplashRequest.request(adSplashRequestCallback);
        return adSplashRequest.requestId;
    }

    /**
     * Uses index 0 for the tab icon default, index 1 for the tab icon, and the last index for the
     * blocking slot. byDefaultList holds the default resource for the tab at the same index.
     * imageView shows the blocking URL image, or black on error or when no icon is available.
     * Listener methods touch the views directly.
     */
    public void bindTabAd(final List<TabImageView> tabImageViews, final List<TextView> tabTextViews, final List<Integer> byDefaultList, final ImageView imageView, final AdTabAndBlocking local, final int adTabSource, final OnBindDataListener dataListener) {

        AdTabLoad adTabLoad = new AdTabLoad(context, local, adTabSource);
        adTabLoad.requestTabAd(new LoadAdTabListener() {
            @Override
            public void onAdTabEmpty() {
                // Restores the last tab's default icon and label, but only when all three lists
                // have more than two entries.
                if (tabImageViews.size() > 2 && tabTextViews.size() > 2 && byDefaultList.size() > 2) {
                    tabImageViews.get(tabImageViews.size() - 1).setImageResource(byDefaultList.get(byDefaultList.size() - 1));
                    tabTextViews.get(tabTextViews.size() - 1).setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onIconEmpty() {
                // Paints imageView black only while a context is held.
                if (context != null) {
                    imageView.setImageDrawable(new ColorDrawable(DeviceTool.getColor(R.color.moji_text_color_black)));
                }
            }

            @Override
            public void onTabControlReady(TabAdControl tabAdControl) {
                List<TabImageView> tabImageViewList = tabImageViews;
                List<TextView> tabTextViewList = tabTextViews;
                // With more than three tabs, a three-element list [0, 1, last] is built. For
                // example, five tabs give indices 0, 1 and 4, so drawable i goes to the i-th slot
                // of that list.
                if (tabImageViews.size() > 3 && tabTextViews.size() > 3) {
                    tabImageViewList = new ArrayList<>();
                    tabTextViewList = new ArrayList<>();
                    tabImageViewList.add(tabImageViews.get(0));
                    tabImageViewList.add(tabImageViews.get(1));
                    tabImageViewList.add(tabImageViews.get(tabImageViews.size() - 1));
                    tabTextViewList.add(tabTextViews.get(0));
                    tabTextViewList.add(tabTextViews.get(1));
                    tabTextViewList.add(tabTextViews.get(tabTextViews.size() - 1));

                }
                // Does nothing when there are fewer target views than drawables. For example, 3
                // views and 4 drawables apply nothing, and recordShow is not called.
                if (tabImageViewList == null || tabAdControl == null || tabAdControl.drawables == null || tabImageViewList.size() < tabAdControl.drawables.size()) {
                    return;
                }
                for (int i = 0; i < tabAdControl.drawables.size(); i++) {
                    tabImageViewList.get(i).setImageDrawable(tabAdControl.drawables.get(i));
                    tabTextViewList.get(i).setVisibility(View.GONE);
                }
                // The show is recorded only after every drawable has been applied.
                tabAdControl.recordShow();

            }

            @Override
            public void onAdTabLoaded(AdTabAndBlocking adTabAndInfo) {
                if (dataListener != null) {
                    dataListener.onBindData(adTabAndInfo);
                }
            }

            @Override
            public void onBlockingEnd() {
                if (dataListener != null) {
                    dataListener.onBindStart();
                }
            }

            @Override
            public void onTabIconLoaded(Drawable tabIconDrawable) {

                // The loaded tab icon replaces tab 1's image and hides its label. At least two
                // tabs are needed.
                if (tabImageViews.size() >= 2 && tabTextViews.size() >= 2) {
                    tabImageViews.get(1).setImageDrawable(tabIconDrawable);
                    tabTextViews.get(1).setVisibility(View.GONE);
                }
            }

            @Override
            public void onBlockingLoaded(Drawable blockingDrawable) {
                // The blocking drawable goes to the last tab and hides its label. At least three
                // tabs are needed.
                if (tabImageViews.size() >= 3 && tabTextViews.size() >= 3) {

                    tabImageViews.get(tabImageViews.size() - 1).setImageDrawable(blockingDrawable);
                    tabTextViews.get(tabTextViews.size() - 1).setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdTabStart() {
                // Posts an event with an empty URL when loading starts, whereas onTabIconUrl posts
                // the actual URL.
                EventBus.getDefault().post(new UpdateTopTabEvent(""));
            }

            @Override
            public void onTabIconEmpty() {
                // Restores tab 0's default icon and shows its label.
                if (tabImageViews.size() > 0 && tabTextViews.size() > 0 && byDefaultList.size() > 0) {
                    tabImageViews.get(0).setImageResource(byDefaultList.get(0));
                    tabTextViews.get(0).setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onTabIconUrl(String drawableUrl) {
                EventBus.getDefault().post(new UpdateTopTabEvent(drawableUrl));
            }

            @Override
            public void onBlockingStart() {
                // Restores tab 1's default icon and label. This check needs more than two text
                // views but only more than one image view and default entry.
                if (tabImageViews.size() > 1 && tabTextViews.size() > 2 && byDefaultList.size() > 1) {
                    tabImageViews.get(1).setImageResource(byDefaultList.get(1));
                    tabTextViews.get(1).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBlockingUrl(String url) {
                // Picasso loads the URL into imageView and falls back to a black drawable if
                // loading fails.
                RequestCreator requestCreator = Picasso.with(context).load(url);
                requestCreator.error(new ColorDrawable(DeviceTool.getColor(R.color.moji_text_color_black)));
                requestCreator.into(imageView);
            }

            @Override
            public void onBlockingEmpty() {
                // Restores every default icon and shows each label. Only the image list length is
                // checked against byDefaultList; tabTextViews is indexed with the same indices.
                if (tabImageViews != null && byDefaultList != null && tabImageViews.size() >= byDefaultList.size()) {
                    for (int i = 0; i < byDefaultList.size(); i++) {
                        tabImageViews.get(i).setImageResource(byDefaultList.get(i));
                        tabTextViews.get(i).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Converts an avatar result into an AvatarAdControl that holds separate clothes and props
     * controls. Both callback and adRequest are dereferenced in each path, so they must be
     * assigned before a result arrives.
     */
    static class AvatarControlRequestCallback extends AdAvatarRequestCallback {
        AvatarAdConCallback callback;
        MojiAdRequest adRequest;

        @Override
        public void onResult(AvatarAdInfo adInfo, String sessionId) {
            // A null adInfo passes a null control to onSuccess.
            AvatarAdControl avatarAdControl = null;
            if (adInfo != null) {
                avatarAdControl = new AvatarAdControl();
                AvatarClothesAdControl avatarClothesAdControl = new AvatarClothesAdControl(adRequest.context);
                avatarClothesAdControl.setAdInfo(adInfo.avatarClothes);
                avatarAdControl.clothesControl = avatarClothesAdControl;
                AvatarPropsAdControl avatarPropsAdControl = new AvatarPropsAdControl(adRequest.context);
                avatarPropsAdControl.setAdInfo(adInfo.avatarProperty);
                avatarAdControl.propsControl = avatarPropsAdControl;
            }
            this.callback.onSuccess(avatarAdControl, sessionId);
            // As in loadCombinedAvatarAd, success clears the flag after the caller's callback, and
            // failure clears it before.
            adRequest.positionLoading.put(AdCommonInterface.AdPosition.POS_AVATAR_SUIT_CLOTHES, false);
        }

        @Override
        public void onFailure(ERROR_CODE error_code, String sessionId) {
            adRequest.positionLoading.put(AdCommonInterface.AdPosition.POS_AVATAR_SUIT_CLOTHES, false);
            this.callback.onFailed(error_code, sessionId);
        }
    }
}
