/*
 * Builds the third live-style image ad view. It inflates the layout, derives the mask height,
 * binds child views to the inherited fields, then passes the ad to showAd. It sits in the machine
 * package, so AdTimeSceneCreaterMachine resolves AdStyleLiveThreeCreater to this class without an
 * import.
 */
package com.dradenix.mjad.common.view.machine;

import android.content.Context;
import android.view.View;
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
 * @Description 广告样式三
 */
public class AdStyleLiveThreeCreater extends AbsAdImageViewCreater {
    /**
     * Row holding the text, found in initViews and given the live bottom background each time
     * initViews runs.
     */
    private RelativeLayout contentLayout;

    public AdStyleLiveThreeCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(final AdCommon ad, String tag) {
        adView = inflateAdView(ad, R.layout.moji_live_ad_style_three);
        vipChecked = true;
        // Example: a positive viewHeight of 120 replaces the dimension-resource default with
        // dpToPx(60f); zero or a negative value keeps the default.
        maskHeight = (int)getDimension(R.dimen.moji_ad_three_height);
        if (ad.viewHeight > 0) {
            maskHeight = DeviceTool.dpToPx(ad.viewHeight/2f);
        }
        // initViews must precede updateCloseButton, which is passed the closeButton that initViews
        // assigns; the flow goes straight from initViews to showAd.
        initViews(adView);
        showAd(ad, tag);
        AdUtil.updateCloseButton(ad, closeButton);
        return adView;
    }

    protected void initViews(View view) {
        logoView = (ImageView) view.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout rlPic = (RelativeLayout) view.findViewById(R.id.rl_moji_ad_pic);
        descriptionView = (TextView) view.findViewById(R.id.tv_moji_ad_content);
        closeButton = (ImageView) view.findViewById(R.id.iv_moji_ad_close);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
        contentLayout.setBackgroundResource(R.drawable.live_bottom_bg);
        maskView = (AdCommonMaskView) view.findViewById(R.id.abs_ad_mask_view);
        titleWithTagView = (AdTextWithTagView) view.findViewById(R.id.adTextWithTagView);
        // Title text takes the black title color resource rather than the white used by
        // AdStyleTwoCreater.
        titleWithTagView.setTextStyle(R.color.mj_ad_title_black_color, 16);
    }

}
