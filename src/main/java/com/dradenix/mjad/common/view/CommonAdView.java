/*
 * Hosts one ad slot. A load request (refreshAd or loadAdList) goes to a CommonAdStyleViewControl
 * that is built on first use. The control calls back onAdViewVisible with a style creator: its
 * view is swapped in, animated into place and, when a TTFeedAd is present, bound for interaction.
 * The control calls onAdViewGone to hide the slot. Touch points captured in onTouch are written
 * into the AdCommon on click, before the control handles the click. The show and visibility
 * statistics are gated by two flags that onAdViewVisible resets for each new ad.
 */
package com.dradenix.mjad.common.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeView;
import com.dradenix.bus.Bus;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.IResetIntentParams;
import com.dradenix.mjad.base.data.AdCardNativeInfo;
import com.dradenix.mjad.base.data.MojiRecordData;
import com.dradenix.mjad.base.view.BaseAdViewGroup;
import com.dradenix.mjad.common.control.CommonAdStyleViewControl;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.listener.AdViewShownListener;
import com.dradenix.mjad.common.receiver.NetWorkChangeEvent;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.common.view.creater.style.AbsAdGDTVideoCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleEightCreater;
import com.dradenix.mjad.enumdata.GDTVideoControlType;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.reddot.data.AdRedDot;
import com.dradenix.mjad.reddot.db.RedDotDbManager;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the control's visibility listener, as the click and touch listener of the ad view, and
 * as the source of transition parameters that the control reads back through IResetIntentParams.
 */
public class CommonAdView extends BaseAdViewGroup implements AdViewShownListener, View.OnClickListener, View.OnTouchListener, IResetIntentParams {

    /**
     * Created on the first load call and then reused, so the listener registered at creation stays
     * in place for the life of this view.
     */
    protected CommonAdStyleViewControl adControl;

    /**
     * The creator's view that is currently added as the only child. Clicks, TTFeedAd binding and
     * the slide animations all act on it.
     */
    private View adView;
    /**
     * True once the current ad's show has been recorded. It is cleared when a new ad becomes
     * visible or the slot is reported hidden.
     */
    private boolean hasRecordedShow;
    /**
     * True once the position's statistics have been flushed for the current visible period.
     */
    private boolean hasReportedStat;

    /**
     * -999 means no touch has been seen since the last ad was shown. All four coordinates are
     * reset to it in onAdViewVisible.
     */
    private int downX = -999;
    private int downY = -999;
    private int upX = -999;
    private int upY = -999;
    /**
     * Image URL of the front-page bottom or middle ad last shown. It is empty for other positions,
     * and it is cleared when the ad is hidden.
     */
    private String lastImageUrl;
    /**
     * Height used for the slide-out in animateHide. While it is 0, onAdViewGone hides the view at
     * once instead of animating.
     */
    public int adHeight;


    /**
     * Records the show at most once per visible period, and only when an ad is loaded and this
     * view is VISIBLE. A hidden or invalid state clears the flag and tells the creator it is not
     * visible, so the next show records again. The stat flush runs independently whenever
     * isReportStat is set.
     */
    public void updateShowState(boolean isShow, boolean isValid, boolean isContainsGDT, boolean isReportStat) {
        if (isShow && isValid) {
            if (!hasRecordedShow && adControl != null && adControl.getAdInfo() != null && getVisibility() == VISIBLE) {
                hasRecordedShow = true;
                // When isContainsGDT is true, the creator is not told it became visible here, so
                // video play and mute are left alone.
                if (!isContainsGDT)
                    dispatchCreaterVisibility(true);
                //记录日志
                if (adControl.getAdInfo().position != null) {
                    // Ads with third-party SDK priority are counted through the Alt variant, all
                    // others through setShownAndSent, each keyed by session and position value.
                    if (adControl.getAdInfo().adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                        AdStatistics.getInstance().setShownAndSentAlt(adControl.getAdInfo().sessionId, adControl.getAdInfo().position.value);
                    } else {
                        AdStatistics.getInstance().setShownAndSent(adControl.getAdInfo().sessionId, adControl.getAdInfo().position.value);
                    }
                }
                String message = "  record   ->  " + adControl.getAdInfo().position + "      " + adControl.getAdInfo().positionName;
                adControl.recordShow(adView);
            }

        } else {
            // Resetting here lets a later isShow=true call record the same ad again, for example
            // after scrolling back into view.
            hasRecordedShow = false;
            applyVisibility(false);
        }
        if (isReportStat) {
            recordVisibilityStat(isShow);
        }
    }

    public CommonAdView(Context context) {
        super(context);
    }

    public CommonAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is guarded so that repeated attach calls do not register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            Bus.getInstance().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            Bus.getInstance().unregister(this);
        }
    }


    /**
     * Delivered on the main thread while attached, and forwarded to the control so it can react to
     * connectivity changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventOnNetWorkChange(NetWorkChangeEvent event) {
        if (event == null) {
            return;
        }
        if (adControl != null) {
            adControl.eventOnNetWorkChange(event);
        }
    }

    //广告开始请求
    @Override
    protected void refreshAd(int mojiLaunchAdFrom, AbsCommonViewVisibleListenerImpl listener) {
        // Without a position or a context nothing can be requested, so the slot is hidden.
        if (position != null && context != null) {
            // The listener argument is applied only when the control is first created. Later calls
            // reuse the existing control and ignore their listener.
            if (adControl == null) {
                adControl = new CommonAdStyleViewControl(context);
                adControl.setOnAdViewVisibleListener(this);
                if (listener != null) {
                    adControl.setOnAdViewVisibleListener(listener);
                }
            }
            // Set on every call so the control always reads intent params from this view.
            adControl.setIResetIntentParams(this);
            adControl.loadAd(-1, mojiLaunchAdFrom, position);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Called by the control each time a creator's view is ready. The order matters: the hidden
     * checks below read getVisibility() before the final setVisibility(VISIBLE), and lastImageUrl
     * is compared before it is overwritten with the new ad's URL.
     */
    @Override
    public void onAdViewVisible(AbsAdStyleViewCreater styleCreater) {
        // Clears the previous ad's touch points and statistics flags, so the new ad starts with no
        // coordinates and unrecorded shows.
        downX = -999;
        downY = -999;
        upX = -999;
        upY = -999;
        hasRecordedShow = false;
        hasReportedStat = false;
        if (adControl != null) {
            adControl.isNeedRecordShow = true;
        }
        if (styleCreater != null) {
            styleCreater.setTouchListener(this);
        }
        // A creator whose view is already attached keeps the current child. Only a fresh view
        // replaces all children and gets the click listener and badge.
        if (styleCreater != null && !styleCreater.attached) {
            this.removeAllViews();
            adView = styleCreater.getAdView();
            adHeight = styleCreater.videoHeight;
            adView.setOnClickListener(this);
            addView(adView);
            BadgeEvent.TYPE badgeType = getRedDotType();
            // A badge is attached only for the positions that getRedDotType maps, the
            // voice-broadcast-under and game-gate slots.
            if (null != badgeType) {
                BadgeView badgeView = new BadgeView(context);
                badgeView.setBadgeStyle(2);
                badgeView.setBadgeMargin(0, 0, 0, 0);
                badgeView.setTargetView(adView);
                badgeView.setBadgeType(badgeType);
            }
        }
        if (adControl != null && adControl.getAdInfo() != null) {
            if (adControl.getAdInfo().position == MojiAdPosition.POS_BELOW_CITY_SELECTION) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                clearAnimation();
                startAnimation(alphaAnimation);
            }
        }
        if (styleCreater != null && styleCreater.isWeatherPageAd()) {
            styleCreater.fillViews();
        }
        boolean isHiddenFrontPage = isFrontPageHidden();
        boolean isHiddenShare = isShareEntranceHidden();
        boolean isHiddenFrontTop = isFrontTopHidden();
        // When the slot was hidden, the new view slides down: its topMargin animates from
        // -videoHeight to 0. Nothing animates if videoHeight is 0.
        if ((isHiddenFrontPage ||
                isHiddenShare
                || isHiddenFrontTop)
                && styleCreater != null
                && styleCreater.getAdView() != null) {
            MJLogger.debug("sea", "sea------" + styleCreater.videoHeight);
            if (isHiddenFrontTop) {
                // Only the front-top position stores the height here, and onAdViewGone uses it
                // later for the slide-out.
                adHeight = styleCreater.videoHeight;
            }
            if (styleCreater.videoHeight > 0) {
                final ValueAnimator animator = ValueAnimator.ofInt(-styleCreater.videoHeight, 0);
                if (isHiddenFrontPage) {
                    // The duration scales with height: a 300 px view gives (long) (300 * 0.5f) =
                    // 150 ms. The share and front-top positions use a fixed 380 ms.
                    animator.setDuration((long) (styleCreater.videoHeight * 0.5f));
                } else if (isHiddenShare) {
                    animator.setDuration(380);
                } else if (isHiddenFrontTop) {
                    animator.setDuration(380);
                }
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int top = (int) animation.getAnimatedValue();
                        if (styleCreater != null
                                && styleCreater.getAdView() != null) {
                            // This assumes the creator's view sits in a RelativeLayout, because
                            // the cast reads its topMargin.
                            RelativeLayout.LayoutParams adContentLp = (RelativeLayout.LayoutParams) styleCreater.getAdView().getLayoutParams();
                            adContentLp.topMargin = top;
                            styleCreater.getAdView().setLayoutParams(adContentLp);
                        }
                    }
                });
                animator.start();
                setVisibility(VISIBLE);
            }
        } else if (isFrontImageChanged() && styleCreater != null) {
            styleCreater.startAlphaAnimation();
        }
        if (adControl != null && adControl.getAdInfo() != null
                && (adControl.getAdInfo().position == MojiAdPosition.POS_WEATHER_FRONT_PAGE_BOTTOM
                || adControl.getAdInfo().position == MojiAdPosition.POS_WEATHER_FRONT_PAGE_MIDDLE)
                && adControl.getAdInfo().imageInfo != null) {
            lastImageUrl = adControl.getAdInfo().imageInfo.imageUrl;
        } else {
            lastImageUrl = "";
        }
        setVisibility(VISIBLE);
        recordGameGateShow();
        bindToutiaoAd();
    }

    /**
     * Binds the feed ad only when the current AdCommon carries a TTFeedAd. This view is the
     * container and adView is the creative, and SDK click callbacks are recorded through the
     * control.
     */
    public void bindToutiaoAd() {
        if (adControl == null
                || adControl.getAdInfo() == null
                || adControl.getAdInfo().ttFeedAd == null) {
            MJLogger.info("LoadTouTiaoAd", " bindToutiaoData convertView is null ! ad view gone  ");
            return;
        }
        List<View> clickViews = new ArrayList<>();
        clickViews.add(this);
        adControl.getAdInfo().ttFeedAd.registerViewForInteraction(this, adView, new TTFeedAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTFeedAd ad) {
                adControl.recordClick();
            }

            @Override
            public void onAdShow(TTFeedAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTFeedAd ad) {
                MJLogger.info("LoadTouTiaoAd", " onAdCreativeClick  ");
            }
        });

        // Only interaction type 4 gets a download listener. The other types need just the click
        // binding above.
        if (adControl.getAdInfo().ttFeedAd.getInteractionType() == 4) {
            bindDownloadListener(adControl.getAdInfo().ttFeedAd);
        }
    }

    private void bindDownloadListener(final TTFeedAd tTFeedAd) {
        tTFeedAd.setDownloadListener(new TTAppDownloadListener() {
            /**
             * 下载结束
             *
             */
            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                MJLogger.info("LoadTouTiaoAd", "   ---onInstalled  点击安装");
            }

            /**
             * 下载被暂停的时候触发
             */
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                // The guard keeps a zero total from dividing. For example, 250 of 1000 bytes gives
                // 25.
                long percent = totalBytes > 0 ? (currBytes * 100 / totalBytes) : 0;
                MJLogger.info("LoadTouTiaoAd", "  onDownloadPaused 下载暂停 percent: " + percent);
            }

            /**
             * 安装的时候触发
             */
            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                MJLogger.info("LoadTouTiaoAd", "   ---onInstalled  点击打开");
            }

            /**
             * 下载失败的时候触发
             */
            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                MJLogger.info("LoadTouTiaoAd", "   ---onDownloadFailed  重新下载");
            }

            /**
             * 下载中的时候触发
             */
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                if (totalBytes <= 0L) {
                    MJLogger.info("LoadTouTiaoAd", "   --- onDownloadActive  下载中 percent: " + 0);
                } else {
                    long process = currBytes * 100 / totalBytes;
                    MJLogger.info("LoadTouTiaoAd", "   --- onDownloadActive  下载中 percent: " + process);

                }
            }

            /**
             * 第一次下载的时候触发
             **/
            @Override
            public void onIdle() {
                if (!isValid()) {
                    return;
                }
                MJLogger.info("LoadTouTiaoAd", "   --- onIdle  点击下载 ");
            }

            private boolean isValid() {
                return true;
            }
        });
    }

    /**
     * 首页底部或中部广告当前是否隐藏
     */
    private boolean isFrontPageHidden() {
        // Hidden here means the slot is not VISIBLE while a bottom or middle front-page ad is
        // loaded. onAdViewVisible reads this before it makes the view visible.
        return adControl != null && adControl.getAdInfo() != null
                && (adControl.getAdInfo().position == MojiAdPosition.POS_WEATHER_FRONT_PAGE_BOTTOM
                || adControl.getAdInfo().position == MojiAdPosition.POS_WEATHER_FRONT_PAGE_MIDDLE)
                && getVisibility() != VISIBLE;
    }

    /**
     * Requires the view to already be VISIBLE. An empty lastImageUrl counts as changed. Otherwise
     * a non-empty new URL that differs from lastImageUrl counts as changed.
     */
    private boolean isFrontImageChanged() {
        return adControl != null && adControl.getAdInfo() != null
                && (adControl.getAdInfo().position == MojiAdPosition.POS_WEATHER_FRONT_PAGE_BOTTOM
                || adControl.getAdInfo().position == MojiAdPosition.POS_WEATHER_FRONT_PAGE_MIDDLE)
                && getVisibility() == VISIBLE
                && (TextUtils.isEmpty(lastImageUrl)
                || (adControl.getAdInfo().imageInfo != null
                && !TextUtils.isEmpty(adControl.getAdInfo().imageInfo.imageUrl)
                && !adControl.getAdInfo().imageInfo.imageUrl.equals(lastImageUrl)));
    }

    /**
     * 分享入口广告当前是否隐藏
     */
    private boolean isShareEntranceHidden() {
        return adControl != null && adControl.getAdInfo() != null
                && adControl.getAdInfo().position == MojiAdPosition.POS_SHARE_ENTRANCE
                && getVisibility() != VISIBLE;
    }

    //首页顶部广告当前是否隐藏
    private boolean isFrontTopHidden() {
        return adControl != null && adControl.getAdInfo() != null
                && adControl.getAdInfo().position == MojiAdPosition.POS_WEATHER_FRONT_PAGE_TOP
                && getVisibility() != VISIBLE;
    }

    /**
     * The reverse of the slide-in: topMargin goes from 0 to -adHeight over 380 ms, and only at the
     * end is the whole view set to GONE.
     */
    private void animateHide() {
        this.adView.clearAnimation();
        // adHeight must be positive for any movement to happen, and onAdViewGone checks this
        // before calling.
        final ValueAnimator animator = ValueAnimator.ofInt(0, -adHeight);
        animator.setDuration(380);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int top = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams adContentLp;
                if (adView != null) {
                    adContentLp = (RelativeLayout.LayoutParams) adView.getLayoutParams();
                    adContentLp.topMargin = top;
                    adView.setLayoutParams(adContentLp);
                }
            }
        });
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    //广告可见状态调整
    public void applyVisibility(final boolean visible) {
        // Has no effect until an ad is loaded, so a hide before the first load leaves the creator
        // alone.
        if (adControl != null && adControl.getAdInfo() != null) {
            dispatchCreaterVisibility(visible);
        }
    }


    public void dispatchCreaterVisibility(boolean visible) {
        if (adControl == null || adControl.getCreater() == null) {
            return;
        }
        // Only two creator families react. The eight-style creator gets the flag through setMuted,
        // and GDT video creators get it through controlVideoPlay. Any other creator ignores it.
        if (adControl.getCreater() instanceof AdStyleEightCreater) {
            ((AdStyleEightCreater) adControl.getCreater()).setMuted(visible);
        } else if (adControl.getCreater() instanceof AbsAdGDTVideoCreater) {
            ((AbsAdGDTVideoCreater) adControl.getCreater()).controlVideoPlay(visible);
        }
    }

    /**
     * Passes the control type through only when the current creator is a GDT video creator.
     */
    public void setVideoControlType(GDTVideoControlType gvt) {
        if (adControl != null && adControl.getCreater() != null && adControl.getCreater() instanceof AbsAdGDTVideoCreater) {
            ((AbsAdGDTVideoCreater) adControl.getCreater()).controlVideo(gvt);
        }
    }

    /**
     * Returns -1 when no ad is loaded or the position is not one of the two badge positions.
     */
    private int getRedDotId() {
        if (adControl == null || adControl.getAdInfo() == null) {
            return -1;
        }
        switch (adControl.getAdInfo().position) {
            case POS_VOICE_BROADCAST_UNDER:
                return 12;
            case POS_GAME_GATE:
                return 16;
            default:
                return -1;
        }
    }

    /**
     * Uses the same two positions as getRedDotId. A null result means onAdViewVisible adds no
     * badge.
     */
    private BadgeEvent.TYPE getRedDotType() {
        if (adControl == null || adControl.getAdInfo() == null) {
            return null;
        }
        switch (adControl.getAdInfo().position) {
            case POS_VOICE_BROADCAST_UNDER:
                return BadgeEvent.TYPE.MESSAGE_NUM_TAOBAO;
            case POS_GAME_GATE:
                return BadgeEvent.TYPE.MESSAGE_HOMEPAGE_FEED_ENTRY;
            default:
                return null;
        }

    }

    /**
     * 游戏入口广告的展示记录
     */
    private void recordGameGateShow() {
        // Game-gate shows are recorded as soon as the view is made visible, not through
        // updateShowState, and their position statistics are flushed immediately.
        if (adControl == null || adControl.getAdInfo() == null) {
            return;
        }
        if (adControl.getAdInfo().position != MojiAdPosition.POS_GAME_GATE) {
            return;
        }
        adControl.recordShow(adView);
        if (adControl.getAdInfo().adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
            AdStatistics.getInstance().setShownAndSentAlt(adControl.getAdInfo().sessionId, adControl.getAdInfo().position.value);
        } else {
            AdStatistics.getInstance().setShownAndSent(adControl.getAdInfo().sessionId, adControl.getAdInfo().position.value);
        }
        AdStatistics.getInstance().flushPositionAsync(MojiAdPosition.POS_GAME_GATE.value);
    }

    /**
     * Flushes the position once per visible period. A hidden report clears the flag, so the next
     * visible report flushes again. Nothing is flushed while position is null.
     */
    private void recordVisibilityStat(final boolean isVisible) {
        if (isVisible) {
            if (hasReportedStat) {
                return;
            }
            if (position == null) {
                return;
            }
            hasReportedStat = true;
            AdStatistics.getInstance().flushPositionAsync(position.getNumber());
            return;
        }
        hasReportedStat = false;
    }

    @Override
    public void onAdViewGone(MojiAdGoneType type, String uUID) {
        // Only a close click or a normal gone event hides the slot. Other types and a null type
        // leave the view unchanged.
        if (type != null) {
            if (type.equals(MojiAdGoneType.GONE_WITH_CLICK_CLOSE)
                    || type.equals(MojiAdGoneType.GONE_WITH_NORMAL)) {
                // Clearing the URL makes the next front-page ad count as changed in
                // isFrontImageChanged.
                lastImageUrl = "";
                if (adControl == null) {
                    return;
                }
                if (adControl.getAdInfo() == null) {
                    return;
                }
                if (position == null) {
                    return;
                }
                // The statistics entry for this session is closed by the same priority split used
                // when recording the show.
                if (adControl.getAdInfo().adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                    AdStatistics.getInstance().markStatDone(adControl.getAdInfo().sessionId, position.getNumber());
                } else {
                    AdStatistics.getInstance().markStatSent(adControl.getAdInfo().sessionId, position.getNumber());
                }
                if (adControl.getAdInfo().position == MojiAdPosition.POS_BELOW_CITY_SELECTION) {
                    clearAnimation();
                }
                // Only the front-top and share-entrance positions slide out, and only once
                // adHeight is known. Everything else disappears at once.
                if ((adControl.getAdInfo().position == MojiAdPosition.POS_WEATHER_FRONT_PAGE_TOP ||
                        adControl.getAdInfo().position == MojiAdPosition.POS_SHARE_ENTRANCE) && adHeight > 0) {
                    animateHide();
                } else {
                    setVisibility(GONE);
                }
            }
        }
    }

    /**
     * 获取携带的数据信息
     */
    @Override
    public Bundle getParamsBundle() {
        // Returns null unless the loaded ad has at least one native card. The list is stored as a
        // parcelable ArrayList for the opened page.
        if (adControl != null) {
            AdCommon adData = adControl.getAdInfo();
            if (adData != null && adData.adCardNativeInfoList != null && adData.adCardNativeInfoList.size() > 0) {
                Bundle data = new Bundle(5);
                data.putParcelableArrayList("ad_native_params", (ArrayList) adData.adCardNativeInfoList);
                // The pre-lollipop animation flag is false only for the weather top-icon position.
                if (adData != null && adData.position == MojiAdPosition.POS_WEATHER_TOP_ICON) {
                    data.putBoolean("extra_data_prelollipop_animation", false);
                } else {
                    data.putBoolean("extra_data_prelollipop_animation", true);
                }
                data.putInt("ad_mojiadposition", adData.position.value);
                data.putLong("ad_id", adData.id);
                return data;
            }
        }
        return null;
    }

    /**
     * 获取转场动画的图
     */
    @Override
    public String getTransUrl() {
        // Returns null when there is no ad or no card list. Otherwise it returns the image URL of
        // the card with the smallest index.
        if (adControl == null) {
            return null;
        }
        AdCommon adData = adControl.getAdInfo();
        if (adData == null) {
            return null;
        }
        if (adData.adCardNativeInfoList == null || adData.adCardNativeInfoList.size() <= 0) {
            return null;
        }
        List<AdCardNativeInfo> mTemp = new ArrayList<>();
        mTemp.addAll(adData.adCardNativeInfoList);
        // 排序，取出第一个 需要冒泡法排序
        int size = mTemp.size();
        // Swaps pairs so that position 0 ends up holding the lowest index. For example, cards
        // indexed 3, 1, 2 leave the card with index 1 first. The copy keeps the ad's own list
        // order untouched.
        for (int i = 0; i <= size - 1; i++) {
            for (int j = i + 1; j < size; j++) {
                if (mTemp.get(i).index > mTemp.get(j).index) {
                    AdCardNativeInfo temp = mTemp.get(i);
                    mTemp.set(i, mTemp.get(j));
                    mTemp.set(j, temp);
                }
            }
        }
        // Only the first card is checked. If it has no image, null is returned even when other
        // cards have one.
        if (mTemp.get(0).info != null && !TextUtils.isEmpty(mTemp.get(0).info.imageUrl)) {
            return mTemp.get(0).info.imageUrl;
        }

        return null;
    }

    /**
     * 获取转场动画的view
     */
    @Override
    public View getTransView() {
        return adView;
    }


    @Override
    public void onClick(View v) {
        if (adControl == null) {
            return;
        }
        // adData may be null, so it is checked before addCoordinate is read.
        MojiRecordData adData = adControl.getAdInfo();
        int viewWidth;
        int mViewHeight;
        // Coordinates are attached only when the ad sets addCoordinate to 1.
        if (adData != null && ((AdCommon) adData).addCoordinate == 1) {
            viewWidth = v.getWidth();
            mViewHeight = v.getHeight();
            // A click without a recorded ACTION_UP reuses the down point. For example, a down at
            // (40, 60) with no up reports up as (40, 60). If no touch was seen at all, every value
            // stays -999.
            if (upX == -999 && downX != upX) {
                upX = downX;
            }
            if (upY == -999 && downY != upY) {
                upY = downY;
            }

            ((AdCommon) adData).up_x = upX;
            ((AdCommon) adData).up_y = upY;
            ((AdCommon) adData).down_x = downX;
            ((AdCommon) adData).down_y = downY;
            ((AdCommon) adData).adViewHeight = mViewHeight;
            ((AdCommon) adData).viewWidth = viewWidth;
            adControl.setAdInfo(((AdCommon) adData));
        }
        // Runs for every click, even when there is no ad info.
        adControl.setClick(v, this);
        if (adData != null) {
            BadgeEvent.TYPE badgeType = AdUtil.toBadgeType(((AdCommon) adData).position);
            // The stored badge row is marked clicked only the first time. The badge refresh runs
            // on every click of a badge position.
            if (null != ((AdCommon) adData).position && null != badgeType) {
                AdRedDot adRedDots = new RedDotDbManager().queryByPosition(((AdCommon) adData).position.value);
                if (null != adRedDots && !adRedDots.clicked) {
                    new RedDotDbManager().markClickedByPosition(((AdCommon) adData).position.value);
                }
                // 刷新红点状态
                RedPointManager.getInstance().updateAdBadge(false, badgeType);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the down and up points are kept, in the view's local coordinates, for onClick to
        // attach.
        final int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) motionEvent.getX();
                downY = (int) motionEvent.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) motionEvent.getX();
                upY = (int) motionEvent.getY();
                break;
        }
        // 防止拦截点击事件
        return false;
    }

    /**
     * Uses -1 as the launch source for every request that starts here.
     */
    protected void loadAdWithListener(AbsCommonViewVisibleListenerImpl lis) {
        refreshAd(-1, lis);
    }

    /**
     * The position must be set before loading, because refreshAd hides the slot when the position
     * is null.
     */
    public void loadAdAtPosition(AbsCommonViewVisibleListenerImpl lis, AdCommonInterface.AdPosition position) {
        this.position = position;
        loadAdWithListener(lis);
    }

    public void loadDefaultAd() {
        loadAdWithListener(null);
    }


    /**
     * 加载给定的广告列表
     */
    public void loadAdList(List<AdCommon> adList, AbsCommonViewVisibleListenerImpl lis, String cityId) {
        // Same lazy control setup as refreshAd, except the control is handed a ready ad list and
        // city id instead of a position. Only a missing context hides the slot.
        if (context != null) {
            if (adControl == null) {
                adControl = new CommonAdStyleViewControl(context);
                adControl.setOnAdViewVisibleListener(this);
                if (lis != null) {
                    adControl.setOnAdViewVisibleListener(lis);
                }
            }
            adControl.setIResetIntentParams(this);
            adControl.loadAd(adList, cityId);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Both overloads and setVisibleListener differ only in argument order or name, and each one
     * starts a load.
     */
    public void loadAd(AdCommonInterface.AdPosition position, AbsCommonViewVisibleListenerImpl lis) {
        loadAdAtPosition(lis, position);
    }

    public void loadAd(AbsCommonViewVisibleListenerImpl lis, AdCommonInterface.AdPosition position) {
        loadAdAtPosition(lis, position);
    }

    public void setVisibleListener(AdCommonInterface.AdPosition position, AbsCommonViewVisibleListenerImpl lis) {
        loadAdAtPosition(lis, position);
    }

    /**
     * Loads with the position already set on this view, so it hides the slot when no position was
     * set before.
     */
    public void setViewVisibleListener(AbsCommonViewVisibleListenerImpl lis) {
        loadAdWithListener(lis);
    }

    /**
     * Treats the state as valid and lets the creator be told about visibility, because
     * isContainsGDT is false.
     */
    public void refreshShowState(boolean isShow, boolean isReportStat) {
        updateShowState(isShow, true, false, isReportStat);
    }

}
