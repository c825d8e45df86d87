/*
 * Builds the fifth ad style from the moji_ad_style_six layout, with picture, description, a white
 * 16-size title and tag logo style 2. createView sets adWidth, binds the views into the inherited
 * fields, calls onAdBound, then shows the ad and updates the close button. For the
 * below-city-selection position, showAd first fades out a visible parent over 300 ms. It then
 * hides that parent and calls the base showAd when the fade ends; all other cases call the base
 * showAd directly.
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
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdImageViewCreater;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjad.view.AdCommonMaskView;
import com.dradenix.mjad.view.AdTextWithTagView;
import com.dradenix.tool.DeviceTool;

/**
 * Gdt 五号广告
 */
public class AdStyleGdtFiveCreater extends AbsAdImageViewCreater {

    public AdStyleGdtFiveCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon mAdCommon, String viewType) {
        adView = inflateAdView(mAdCommon, R.layout.moji_ad_style_six);
        // Display width minus 5dp on both sides. With 1080 px and a 5 px dimen, the result is
        // 1070.
        adWidth = (int) (DeviceTool.getDisplayWidth() - DeviceTool.getDimension(R.dimen._5dp) * 2);
        initGdtFiveViews(adView);
        // Runs after binding and before showAd, matching the order in the other styles that call
        // it.
        onAdBound(mAdCommon);
        showAd(mAdCommon, viewType);
        AdUtil.updateCloseButton(mAdCommon, closeButton);
        return adView;
    }

    /**
     * Fills the inherited view fields from the inflated layout. createView calls it after
     * inflation and before onAdBound.
     */
    protected void initGdtFiveViews(View view) {
        RelativeLayout adLayout = (RelativeLayout) view.findViewById(R.id.rl_moji_ad);
        logoView = (ImageView) view.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) view.findViewById(R.id.rl_moji_ad_pic);
        descriptionView = (TextView) view.findViewById(R.id.tv_moji_ad_content);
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
            // Without a visible ViewGroup parent there is nothing to fade, and the base call after
            // this block runs at once.
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup viewGroup = ((ViewGroup) parent);
                if (viewGroup.getVisibility() == View.VISIBLE) {
                    AlphaAnimation endAnimation = new AlphaAnimation(1, 0);
                    endAnimation.setDuration(300);
                    // fillAfter holds alpha 0 after the animation, so the parent stays invisible
                    // until it is set GONE.
                    endAnimation.setFillAfter(true);
                    endAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ((ViewGroup) parent).setVisibility(View.GONE);
                            // Needs the qualified super, because an unqualified showAd from the
                            // listener would run this override again.
                            AdStyleGdtFiveCreater.super.showAd(common, requestId);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    viewGroup.startAnimation(endAnimation);
                    // Returns so that the base showAd does not also run now. The animation end
                    // makes the single call.
                    return;
                }
            }
            // Position matched but no fade was started, so the ad is shown directly.
            super.showAd(common, requestId);
        } else {
            super.showAd(common, requestId);
        }

    }

}
