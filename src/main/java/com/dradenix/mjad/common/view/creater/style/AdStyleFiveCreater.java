/*
 * Builds the fifth ad style, a full-width picture with a white 16-size title and tag logo style 2.
 * createView inflates moji_ad_style_five and sets adWidth. It then binds the views, calls
 * onAdBound, shows the ad and updates the close button. showAd adds a parent fade only for the
 * below-city-selection position; every other position is handed to the base class unchanged.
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
import com.dradenix.mjad.view.AdTextWithTagView;
import com.dradenix.tool.DeviceTool;

/**
 * 五号广告
 */
public class AdStyleFiveCreater extends AbsAdImageViewCreater {

    public AdStyleFiveCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon mAdCommon, String viewType) {
        adView = inflateAdView(mAdCommon, R.layout.moji_ad_style_five);
        // The display width less 5dp on each side. If 5dp is 5 px on a 1080 px display, this gives
        // 1070.
        adWidth = (int) (DeviceTool.getDisplayWidth() - DeviceTool.getDimension(R.dimen._5dp) * 2);
        initFiveViews(adView);
        // Runs after the views are bound and before showAd, so it sees the bound fields.
        onAdBound(mAdCommon);
        showAd(mAdCommon, viewType);
        AdUtil.updateCloseButton(mAdCommon, closeButton);
        return adView;
    }

    protected void initFiveViews(View view) {
        RelativeLayout adLayout = (RelativeLayout) view.findViewById(R.id.rl_moji_ad);
        logoView = (ImageView) view.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) view.findViewById(R.id.rl_moji_ad_pic);
        closeButton = (ImageView) view.findViewById(R.id.iv_moji_ad_close);
        maskView = (AdCommonMaskView) view.findViewById(R.id.abs_ad_mask_view);
        titleWithTagView = (AdTextWithTagView) view.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTagLogoStyle(2);
        titleWithTagView.setTextStyle(R.color.white, 16);
    }

    @Override
    public void showAd(final AdCommon common, final String requestId) {
        // 城市选择下方的广告：父布局可见时先淡出并隐藏，再展示广告
        if (common != null && common.position == MojiAdPosition.POS_BELOW_CITY_SELECTION) {
            final ViewParent parent = adView.getParent();
            // A parent that is missing, not a ViewGroup or not VISIBLE skips the fade and reaches
            // the base call after this block.
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup viewGroup = ((ViewGroup) parent);
                if (viewGroup.getVisibility() == View.VISIBLE) {
                    AlphaAnimation endAnimation = new AlphaAnimation(1, 0);
                    endAnimation.setDuration(300);
                    // Keeps the parent at alpha 0 once the 300 ms fade ends, until onAnimationEnd
                    // sets it GONE.
                    endAnimation.setFillAfter(true);
                    endAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ((ViewGroup) parent).setVisibility(View.GONE);
                            // The qualified super call avoids re-entering this override from the
                            // listener.
                            AdStyleFiveCreater.super.showAd(common, requestId);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    viewGroup.startAnimation(endAnimation);
                    // Prevents a second, immediate base showAd; the listener makes the only call.
                    return;
                }
            }

            // Position matched, but there was no visible ViewGroup parent to fade.
            super.showAd(common, requestId);
        } else {
            super.showAd(common, requestId);
        }

    }
}
