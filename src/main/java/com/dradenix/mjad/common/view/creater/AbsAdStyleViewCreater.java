/*
 * Base for ad views that show a title, a description, an optional logo, a tag and a close button
 * for one AdCommon. Callers pass data through showAd or showCachedAd, and both lead into bindAd.
 * bindAd stores adData, wires the close button, hides the mask and refreshes the tag, then fills
 * the text through fillViews except at weather-page positions. A close press goes through
 * handleClose, which either calls closeAd at once or fades in the attached mask and leaves closing
 * to the mask's onClose callback. bindAd only stores the data while adView is null, so the view
 * fields must be assigned before binding.
 */
package com.dradenix.mjad.common.view.creater;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.member.MojiVipManage;
import com.dradenix.mjad.R;
import com.dradenix.mjad.base.IResetIntentParams;
import com.dradenix.mjad.base.view.AbsAdViewCreater;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AdViewCloseListener;
import com.dradenix.mjad.common.listener.AdViewShownListener;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.event.WeatherBottomAdCloseEvent;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.tab.event.AdUpdateRecyclerViewEvent;
import com.dradenix.mjad.view.AdTagView;
import com.dradenix.mjad.view.AdTextWithTagView;
import com.dradenix.mjad.view.IAbstractMask;
import com.dradenix.mjad.view.IAdMask;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 有图有title和描述的广告视图
 *
 */
public abstract class AbsAdStyleViewCreater extends AbsAdViewCreater<AdCommon> {

    /**
     * Last data given to bindAd, stored even when it is null, so isWeatherPageAd and fillViews
     * always reflect the latest bind.
     */
    public AdCommon adData;
    public List<Bitmap> bitmaps;
    public View adView;
    public boolean fromCache;
    /**
     * Pixel height of the video area, written by the video subclass while it sizes the player.
     */
    public int videoHeight;
    protected int adWidth;
    protected boolean vipChecked;
    /** True while showCachedAd runs, so showAd keeps attached set. */
    protected boolean showingCached;
    /**
     * 底部展示蒙层的高度
     */
    protected int maskHeight;
    protected ImageView logoView;
    protected TextView titleView;
    protected AdTagView tagView;
    protected ImageView closeButton;
    /**
     * Mask that can cover the ad before it closes; set by attachMask and read by handleClose and
     * bindAd.
     */
    protected IAbstractMask maskView;
    protected RelativeLayout descriptionLayout;
    protected TextView descriptionView;
    protected AdTextWithTagView titleWithTagView;
    protected IResetIntentParams resetIntentParams;
    public AdViewShownListener shownListener;
    /**
     * closeAd calls externalCloseListener before this one when both are set.
     */
    private AdViewCloseListener closeListener;
    protected AdViewCloseListener externalCloseListener;

    public AbsAdStyleViewCreater(Context context) {
        super(context);
    }

    /**
     * 根据 vip 配置以及本地配置判断当前位置需要展示底部的蒙层
     *
     * @return true：展示  false：不展示
     */
    private boolean shouldShowVipMask() {
        // All five conditions must hold: a root view exists, its height is at least the minimum
        // dimension, the user is not VIP, the mask switch is on and the mask text is non-empty.
        // Without a context getDimension returns 0, so any height passes the size check.
        ProcessPrefer pf = new ProcessPrefer();
        return adView != null
                && adView.getHeight() >= (int) getDimension(R.dimen.mj_ad_vip_min_height)
                && !pf.isVip()
                && pf.isVipAdMaskOpen() && !TextUtils.isEmpty(pf.getVipAdMaskText());
    }

    /**
     * 广告关闭前先判断是否需要展示蒙层, 若不需要展示则直接调用 closeAd 方法
     */
    protected void handleClose(final AdCommon adCommon, final String removeType) {
        final IAbstractMask vipView = maskView;
        // Closes directly when there is no mask, when the mask is already visible so this is a
        // second press, or when the mask is not wanted.
        if (vipView == null || vipView.getAbsVisibility() == View.VISIBLE || !shouldShowVipMask()) {
            closeAd(adCommon, removeType);
            return;
        }

        // On the mask path nothing closes here; closeAd runs later from the onClose callback.
        vipView.startCountDown();
        EventManager.getInstance().onEvent(EVENT_TAG.MEMBER_ALERT_SHOW);

        // A maskHeight of zero or less falls back to the whole ad height, for example maskHeight 0
        // with a 300px view gives a 300px mask; adView is non-null because shouldShowVipMask
        // passed.
        vipView.setMaskHeight(maskHeight <= 0 ? adView.getHeight() : maskHeight);
        vipView.setIAdMaskCallback(new IAdMask() {
            @Override
            public void onOpenVip() {
                MojiVipManage.openVip(context, MojiVipManage.OpenVipFrom.VIP_AD);
                // The event value "2" marks the open-VIP choice, and "1" in onClose marks the
                // close choice.
                EventManager.getInstance().onEventWithValue(EVENT_TAG.MEMBER_ALERT_CLICK, "2");
            }

            @Override
            public void onClose() {
                maskView.cancelCountDown();
                closeAd(adCommon, removeType);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.MEMBER_ALERT_CLICK, "1");
            }

            @Override
            public void onMaskClick() {
                // Tapping a visible mask stops its countdown and fades it out without closing the
                // ad.
                if (maskView != null && maskView.getAbsVisibility() == View.VISIBLE) {
                    maskView.cancelCountDown();
                    maskView.animateAlpha(1.f, 0.f);
                }
            }
        });
        // Visibility is set before the fade so the 0 to 1 alpha animation is actually seen.
        vipView.setAbsVisibility(View.VISIBLE);
        vipView.animateAlpha(0.f, 1.f);
    }

    protected void closeAd(AdCommon adCommon, String removeType) {
        //记录广告终端关闭时间
        recordShowTime(adCommon.position.name());
        if (externalCloseListener != null) {
            externalCloseListener.onAdViewClose(removeType);
        }
        if (closeListener != null) {
            closeListener.onAdViewClose(removeType);
        }
        // The constant comes first, so a null position does not throw here.
        if (MojiAdPosition.POS_WEATHER_FRONT_PAGE_BOTTOM.equals(adCommon.position)) {
            EventBus.getDefault().post(new WeatherBottomAdCloseEvent());
        }
    }

    public void showAd(final AdCommon adCommon, String removeType) {
        // A fresh show clears attached, while showCachedAd keeps it true through this method,
        // so the flag tells the two paths apart.
        attached = showingCached;
        // Binding runs after the flag is set, so bindAd and subclasses see the final attached
        // value.
        bindAd(adCommon, removeType);
    }

    protected int getColor(int color) {
        if (context != null) {
            // Without a context this returns 0, which is a fully transparent color.
            return context.getResources().getColor(color);
        } else {
            return 0;
        }
    }

    protected float getDimension(int dimen) {
        if (context != null) {
            return context.getResources().getDimension(dimen);
        } else {
            return 0;
        }
    }

    /**
     * 获取宽
     */
    protected int getScreenWidth() {
        if (context != null) {
            // The context serves only as a guard; the width itself comes from DeviceTool.
            return DeviceTool.getDisplayWidth();
        } else {
            return 0;
        }
    }

    public View getAdView() {
        return adView;
    }

    public View attachMask(IAbstractMask adMaskView) {
        // Returns the current root view, which is null if it has not been created yet.
        this.maskView = adMaskView;
        return getAdView();
    }

    public boolean isWeatherPageAd() {
        if (adData != null && (MojiAdPosition.POS_WEATHER_FRONT_PAGE_BOTTOM == adData.position || MojiAdPosition.POS_WEATHER_FRONT_PAGE_MIDDLE == adData.position)) {
            return true;
        }
        return false;
    }

    protected void recordShowTime(String adPosition) {
        // closeAd calls this, so the stored value is the moment the ad was closed, keyed by
        // position name.
        long curTime = System.currentTimeMillis();
        MojiAdPreference mojiAdPreference = new MojiAdPreference();
        mojiAdPreference.setMojiAdCloseTime(adPosition, curTime);
    }

    public void fillViews() {
        if (null == adData) {
            return;
        }
        if (titleView != null) {
            //TODO ： 此处后台返回Null 怎么办？
            if (!TextUtils.isEmpty(adData.title)) {
                titleView.setText(adData.title);
            }
            // add for  标题上面 的图标展示
            if (!adData.showAdSign && adData.isShowLogo == 0) {
                titleView.setCompoundDrawables(null, null, null, null);
            }
        }
        if (titleWithTagView != null) {
            titleWithTagView.bindText(adData.title, adData);
        }
        if (descriptionView != null) {
            // add for  标题上面 的图标展示
            if (!adData.showAdSign && adData.isShowLogo == 0) {
                descriptionView.setCompoundDrawables(null, null, null, null);
            }
            // Both branches set visibility so a reused view switches correctly; for example an
            // empty description hides the text and its layout, and a later non-empty one shows
            // them again.
            if (TextUtils.isEmpty(adData.description)) {
                if (descriptionLayout != null) {
                    descriptionLayout.setVisibility(View.GONE);
                }
                descriptionView.setVisibility(View.GONE);
            } else {
                if (descriptionLayout != null) {
                    descriptionLayout.setVisibility(View.VISIBLE);
                }
                descriptionView.setText(adData.description);
                descriptionView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setResetIntentParams(IResetIntentParams params) {
        resetIntentParams = params;
    }

    public void setCloseListener(AdViewCloseListener listener) {
        closeListener = listener;
    }

    public void setExternalCloseListener(AdViewCloseListener listener) {
        externalCloseListener = listener;
    }

    public void setShownListener(AdViewShownListener listener) {
        shownListener = listener;
    }

    public void setTouchListener(View.OnTouchListener listener) {
        // A null listener is ignored, so this cannot clear a touch listener that is already set.
        if (adView != null && listener != null) {
            adView.setOnTouchListener(listener);
        }
    }

    public void bindAd(final AdCommon adCommon, final String removeType) {
        // Assigned before the null check, so a null bind also clears adData.
        adData = adCommon;
        if (adCommon == null || adView == null) {
            return;
        }
        final IAbstractMask vipView = maskView;
        if (closeButton != null) {
            // The button shows only when the position is not the feed-stream center entry and the
            // data allows it; the click closes with this bind's data and removeType.
            if (adCommon.position != MojiAdPosition.POS_FEED_STREAM_CARD_CENTER_ENTRY && adCommon.close_btn_show) {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClose(adCommon, removeType);
                    }
                });
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
        if (vipView != null) {
            // Each bind hides the mask, so one left from an earlier close attempt does not cover
            // new data.
            vipView.setAbsVisibility(View.GONE);
        }

        MJLogger.debug("zdxtaglogo", "   -----  before checkLogoAndTag  ");
        if (tagView != null) {
            //监测AdCommon是否显示AdTagLogo,AdTag
            tagView.setAdCommon(adCommon);
            tagView.refresh();
        }
        // Weather front-page bottom and middle positions skip text filling here.
        if (!isWeatherPageAd()) {
            fillViews();
        }
        // At this point adData equals adCommon and is non-null.
        if (adData != null && adData.position == MojiAdPosition.POS_WEATHER_FRONT_PAGE_BOTTOM) {
            // 通知刷新
            EventBus.getDefault().post(new AdUpdateRecyclerViewEvent());
        }
    }

    /**
     * 首次 view 展示时的渐现动画
     */
    public void startAlphaAnimation() {
        // 200ms linear fade of logo, title, title-with-tag and description only; the animator is
        // not kept, so it cannot be cancelled later.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1);
        alphaAnimator.setDuration(200);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                if (logoView != null) {
                    logoView.setAlpha(progress);
                }
                if (titleView != null) {
                    titleView.setAlpha(progress);
                }
                if (titleWithTagView != null) {
                    titleWithTagView.setAlpha(progress);
                }
                if (descriptionView != null) {
                    descriptionView.setAlpha(progress);
                }
            }
        });
        alphaAnimator.start();
    }

    public void showCachedAd(AdCommon cache, String removeType) {
        // attached is true before showAd reads showingCached; finally clears the flag even if
        // showAd throws, so later fresh shows reset attached again.
        attached = true;
        showingCached = true;
        try {
            showAd(cache, removeType);
        } finally {
            showingCached = false;
        }
    }
}
