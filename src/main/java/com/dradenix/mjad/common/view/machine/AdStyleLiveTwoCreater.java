/*
 * Builds the second live-style image ad view from moji_live_ad_style_two, using the same steps and
 * mask sizing as the third live style. AdTimeSceneCreaterMachine uses this same-package class for
 * style 2. createView must call initViews before showAd and updateCloseButton so the view fields
 * are set.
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
 * @Description 广告样式二
 */
public class AdStyleLiveTwoCreater extends AbsAdImageViewCreater {
    /**
     * Found by id in initViews and given the live bottom background there.
     */
    private RelativeLayout contentLayout;
    public AdStyleLiveTwoCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon ad, String tag) {
        adView = inflateAdView(ad, R.layout.moji_live_ad_style_two);
        vipChecked = true;
        // The mask height reuses the moji_ad_three_height dimension by default; a positive
        // viewHeight overrides it, so 90 becomes dpToPx(45f).
        maskHeight = (int)getDimension(R.dimen.moji_ad_three_height);
        if (ad.viewHeight > 0) {
            maskHeight = DeviceTool.dpToPx(ad.viewHeight/2f);
        }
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
