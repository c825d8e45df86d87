/*
 * Builds a plain large-image ad from the moji_ad_style_one layout at full screen width. In most
 * positions, showAd simply defers to the base class. Below the city selection, though, a visible
 * parent view group is first faded out over 300ms and hidden. Only when that animation ends does
 * the base showAd fill the ad, so the ad content appears after the fade.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdImageViewCreater;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjad.view.AdCommonMaskView;
import com.dradenix.mjad.view.AdTagView;

/**
 * 广告样式 - 简洁大图
 */
public class AdStyleOneCreater extends AbsAdImageViewCreater {

    public AdStyleOneCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon adCommon, String pos) {
        adView = inflateAdView(adCommon, R.layout.moji_ad_style_one);
        adWidth = getScreenWidth();
        initViews(adView);
        showAd(adCommon, pos);
        AdUtil.updateCloseButton(adCommon, closeButton);
        return adView;
    }

    protected void initViews(View parentView) {
        // Found through the adView field rather than parentView; createView passes adView, so both
        // name the same view.
        tagView = (AdTagView) adView.findViewById(R.id.iv_moji_ad_icon);
        tagView.setLogoStyle(2);
        logoView = (ImageView) parentView.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) parentView.findViewById(R.id.rl_moji_ad_pic);
        closeButton = (ImageView) parentView.findViewById(R.id.iv_moji_ad_close);
        maskView = (AdCommonMaskView) parentView.findViewById(R.id.abs_ad_mask_view);
    }

    @Override
    public void showAd(final AdCommon adCommon, final String pos) {
        // below the city selection: fade out and hide a visible parent before showing the ad
        if (adCommon != null && adCommon.position == MojiAdPosition.POS_BELOW_CITY_SELECTION) {
            final ViewParent parent = adView.getParent();
            // The fade applies only when the ad already sits in a view group that is visible; in
            // every other case the ad is shown at once below.
            if (parent != null && parent instanceof ViewGroup) {
                final ViewGroup vg = (ViewGroup) parent;
                if (vg.getVisibility() == View.VISIBLE) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(300);
                    // setFillAfter keeps the parent at alpha 0 after the animation ends, until
                    // onAnimationEnd sets it GONE.
                    alphaAnimation.setFillAfter(true);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            vg.setVisibility(View.GONE);
                            // AdStyleOneCreater.super is needed inside the listener to reach the
                            // base class's showAd; a plain super here would refer to the
                            // listener's own superclass.
                            AdStyleOneCreater.super.showAd(adCommon, pos);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    vg.startAnimation(alphaAnimation);
                    // Returning here keeps the base showAd from running twice: the animation end
                    // already calls it.
                    return;
                }
            }
            super.showAd(adCommon, pos);
        } else {
            super.showAd(adCommon, pos);
        }
    }
}
