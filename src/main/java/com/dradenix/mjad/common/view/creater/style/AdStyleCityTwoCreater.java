/*
 * Builds the second city ad style from moji_city_ad_style_two and fades out the ad's visible
 * parent before showing it. createView sets the mask height and binds the title, description,
 * picture, close and mask views. It then calls the overridden showAd and updates the close button.
 * showAd shows the ad directly, or starts a 300 ms parent fade whose end hides the parent and then
 * runs the base showAd asynchronously.
 */
package com.dradenix.mjad.common.view.creater.style;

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
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjad.view.AdCommonMaskView;
import com.dradenix.mjad.view.AdTextWithTagView;
import com.dradenix.tool.DeviceTool;

/**
 * 城市2号广告
 */
public class AdStyleCityTwoCreater extends AbsAdImageViewCreater {

    /**
     * Protected constructor: only this package or subclasses may call it, and it hands null to the
     * base class.
     */
    protected AdStyleCityTwoCreater() {
        super(null);
    }

    @Override
    public View createView(AdCommon mAdCommon, String viewType) {
        adView = inflateAdView(mAdCommon, R.layout.moji_city_ad_style_two);
        vipChecked = true;
        // Default mask height from the dimen. When viewHeight is positive, half of it in dp is
        // used instead, so 160 gives dpToPx(80f).
        maskHeight = (int) getDimension(R.dimen.moji_ad_three_height);
        int viewHeight = mAdCommon.viewHeight;
        if (viewHeight > 0) {
            maskHeight = DeviceTool.dpToPx(viewHeight / 2f);
        }
        initCityTwoViews(adView);
        showAd(mAdCommon, viewType);
        AdUtil.updateCloseButton(mAdCommon, closeButton);
        return adView;
    }

    protected void initCityTwoViews(View view) {
        logoView = (ImageView) view.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) view.findViewById(R.id.rl_moji_ad_pic);
        descriptionView = (TextView) view.findViewById(R.id.tv_moji_ad_content);
        closeButton = (ImageView) view.findViewById(R.id.iv_moji_ad_close);
        maskView = (AdCommonMaskView) view.findViewById(R.id.abs_ad_mask_view);
        titleWithTagView = (AdTextWithTagView) view.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTextStyle(R.color.mj_ad_title_black_color, 16);
    }

    @Override
    public void showAd(final AdCommon common, final String pid) {
        // 父布局可见时先淡出并隐藏，再展示广告
        final ViewParent parent = adView.getParent();
        // The fade applies only to a parent that is a ViewGroup and VISIBLE. Every other case
        // falls through to the direct base call.
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup) parent);
            if (viewGroup.getVisibility() == View.VISIBLE) {
                AlphaAnimation endAnimation = new AlphaAnimation(1, 0);

                endAnimation.setDuration(300);
                // Without fillAfter the parent would return to alpha 1 when the 300 ms fade ends.
                // With it, the parent stays transparent until it is hidden.
                endAnimation.setFillAfter(true);
                endAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        ((ViewGroup) parent).setVisibility(View.GONE);

                        // ClassName.super is needed inside the listener to call the base showAd.
                        // An unqualified showAd would run this override again.
                        AdStyleCityTwoCreater.super.showAd(common, pid);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                viewGroup.startAnimation(endAnimation);
                // Skips the direct call below, so the base showAd runs only once, when the fade
                // finishes.
                return;
            }
        }

        super.showAd(common, pid);

    }

}
