/*
 * Builds the fourth ad style, a picture stretched to adWidth with a description background and a
 * white 16-size title. createView inflates moji_ad_style_four and computes adWidth before binding,
 * because binding copies that width into the picture. It then calls onAdBound, showAd and the
 * close-button update. showAd fades out a visible parent before showing, but only for the
 * below-city-selection position. After the fade it hides the parent and runs the base showAd when
 * the animation ends.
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
 * 四号广告
 */
public class AdStyleFourCreater extends AbsAdImageViewCreater {

    public AdStyleFourCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon mAdCommon, String viewType) {
        adView = inflateAdView(mAdCommon, R.layout.moji_ad_style_four);
        // adWidth is computed before initFourViews because that method copies it into the logo width.
        // For example, 1080 - 10 = 1070.
        adWidth = (int) (DeviceTool.getDisplayWidth() - DeviceTool.getDimension(R.dimen._5dp) * 2);
        initFourViews(adView);
        // Called after the views and the logo width are set, and before showAd.
        onAdBound(mAdCommon);
        showAd(mAdCommon, viewType);
        AdUtil.updateCloseButton(mAdCommon, closeButton);
        return adView;
    }

    protected void initFourViews(View view) {
        RelativeLayout adLayout = (RelativeLayout) view.findViewById(R.id.rl_moji_ad);
        logoView = (ImageView) view.findViewById(R.id.iv_moji_ad_pic);
        // The picture takes the full adWidth, for example 1070 px. This is skipped when the
        // ImageView has no layout params, which leaves the layout's own width.
        if (logoView.getLayoutParams() != null) {
            logoView.getLayoutParams().width = adWidth;
        }
        RelativeLayout picLayout = (RelativeLayout) view.findViewById(R.id.rl_moji_ad_pic);
        descriptionView = (TextView) view.findViewById(R.id.tv_moji_ad_content);
        closeButton = (ImageView) view.findViewById(R.id.iv_moji_ad_close);
        // The content background container is bound into descriptionLayout alongside the text
        // view.
        descriptionLayout = (RelativeLayout) view.findViewById(R.id.rl_content_bg);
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
            // The fade runs only for a ViewGroup parent that is VISIBLE. INVISIBLE or GONE
            // parents, or a missing parent, drop to the direct base call further down.
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup viewGroup = ((ViewGroup) parent);
                if (viewGroup.getVisibility() == View.VISIBLE) {
                    AlphaAnimation endAnimation = new AlphaAnimation(1, 0);
                    endAnimation.setDuration(300);
                    // fillAfter leaves the parent fully transparent after 300 ms, so it does not
                    // reappear for a frame before being set GONE.
                    endAnimation.setFillAfter(true);
                    endAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ((ViewGroup) parent).setVisibility(View.GONE);
                            // The base showAd is reached through the qualified super from the
                            // anonymous listener. Calling showAd would loop back into this
                            // override.
                            AdStyleFourCreater.super.showAd(common, requestId);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    viewGroup.startAnimation(endAnimation);
                    // Ends here so the base showAd runs once, later, from the listener.
                    return;
                }
            }

            // Matching position with no visible parent: show at once.
            super.showAd(common, requestId);
        } else {
            super.showAd(common, requestId);
        }

    }
}
