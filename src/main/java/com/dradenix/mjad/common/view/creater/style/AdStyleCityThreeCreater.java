/*
 * Builds the third city ad style; when the ad is shown, its visible parent is first faded out.
 * createView inflates moji_city_ad_style_three, sets the mask height, binds the views, then calls
 * the overridden showAd and updates the close button. showAd either runs the base showAd at once
 * or starts a 300 ms fade of the parent. In the fade case the parent is set GONE and the base call
 * runs on animation end, after createView has already returned.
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
 * 城市3号广告
 */
public class AdStyleCityThreeCreater extends AbsAdImageViewCreater {

    /**
     * Protected, so it can be created only from this package or a subclass; the base constructor
     * receives null.
     */
    protected AdStyleCityThreeCreater() {
        super(null);
    }

    @Override
    public View createView(AdCommon mAdCommon, String viewType) {
        adView = inflateAdView(mAdCommon, R.layout.moji_city_ad_style_three);
        vipChecked = true;
        // A positive viewHeight overrides the dimen default with half its value in dp, for example
        // 300 -> dpToPx(150f); 0 keeps the default.
        maskHeight = (int) getDimension(R.dimen.moji_ad_three_height);
        int viewHeight = mAdCommon.viewHeight;
        if (viewHeight > 0) {
            maskHeight = DeviceTool.dpToPx(viewHeight / 2f);
        }
        initCityThreeViews(adView);
        showAd(mAdCommon, viewType);
        AdUtil.updateCloseButton(mAdCommon, closeButton);
        return adView;
    }

    protected void initCityThreeViews(View view) {
        logoView = (ImageView) view.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) view.findViewById(R.id.rl_moji_ad_pic);
        descriptionView = (TextView) view.findViewById(R.id.tv_moji_ad_content);
        closeButton = (ImageView) view.findViewById(R.id.iv_moji_ad_close);
        maskView = (AdCommonMaskView) view.findViewById(R.id.abs_ad_mask_view);
        titleWithTagView = (AdTextWithTagView) view.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTextStyle(R.color.mj_ad_title_black_color, 16);
    }

    @Override
    public void showAd(final AdCommon common, final String requestId) {
        // 父布局可见时先淡出并隐藏，再展示广告
        final ViewParent parent = adView.getParent();
        // With no ViewGroup parent, or a parent that is INVISIBLE or GONE, the fade is skipped and
        // the base showAd runs at once below.
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup) parent);
            if (viewGroup.getVisibility() == View.VISIBLE) {
                AlphaAnimation endAnimation = new AlphaAnimation(1, 0);
                endAnimation.setDuration(300);
                // fillAfter holds the parent at alpha 0 after the fade, so it does not snap back
                // to full opacity before onAnimationEnd sets it GONE.
                endAnimation.setFillAfter(true);
                endAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((ViewGroup) parent).setVisibility(View.GONE);
                        // The qualified super call reaches the base showAd from inside the
                        // anonymous listener. A plain showAd call here would re-enter this
                        // override.
                        AdStyleCityThreeCreater.super.showAd(common, requestId);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                viewGroup.startAnimation(endAnimation);
                // Returning keeps the base showAd from also running now. In this path it runs
                // once, from onAnimationEnd.
                return;
            }
        }

        super.showAd(common, requestId);

    }
}
