/*
 * Builds a title-over-image ad from the moji_ad_style_three layout. createView sets the inherited
 * vipChecked flag and a mask height before binding the views. A positive height from the ad itself
 * overrides that mask height. onAdBound then runs before showAd fills the views, and the close
 * button is updated last.
 */
package com.dradenix.mjad.common.view.creater.style;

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

public class AdStyleThreeCreater extends AbsAdImageViewCreater {


    public AdStyleThreeCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon adCommon, String pos) {
        adView = inflateAdView(adCommon, R.layout.moji_ad_style_three);
        vipChecked = true;
        // Default mask height comes from the style-three dimension and is used when the ad gives
        // no height.
        maskHeight = (int) getDimension(R.dimen.moji_ad_three_height);
        if (adCommon.viewHeight > 0) {// the ad's own height, when given, replaces the default
            // The ad's value is halved and read as dp. Example: viewHeight 200 gives 100dp, which
            // is 300px at a density of 3.
            maskHeight = DeviceTool.dpToPx(adCommon.viewHeight / 2.0f);
        }
        initViews(adView);
        // Called after the views are bound and before showAd, so it sees the mask height set
        // above.
        onAdBound(adCommon);
        showAd(adCommon, pos);
        AdUtil.updateCloseButton(adCommon, closeButton);
        return adView;
    }

    protected void initViews(View parentView) {
        RelativeLayout adLayout = (RelativeLayout) parentView.findViewById(R.id.rl_moji_ad);
        logoView = (ImageView) parentView.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) parentView.findViewById(R.id.rl_moji_ad_pic);
        descriptionView = (TextView) parentView.findViewById(R.id.tv_moji_ad_content);
        closeButton = (ImageView) parentView.findViewById(R.id.iv_moji_ad_close);
        maskView = (AdCommonMaskView) parentView.findViewById(R.id.abs_ad_mask_view);
        titleWithTagView = (AdTextWithTagView) parentView.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTagLogoStyle(2);
        // White text at size 16 is set before showAd writes the title.
        titleWithTagView.setTextStyle(R.color.white, 16);
    }
}
