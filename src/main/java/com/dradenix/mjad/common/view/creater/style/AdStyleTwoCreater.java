/*
 * Builds the view for one ad in the second image style. It inflates the layout, sizes the mask,
 * binds child views to the inherited fields, then hands the ad to the base class for display.
 * createView drives the sequence. initViews must run before showAd and updateCloseButton, because
 * it is what assigns closeButton and the other inherited view fields.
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

/**
 * @Description 广告样式二
 */
public class AdStyleTwoCreater extends AbsAdImageViewCreater {

    public AdStyleTwoCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(final AdCommon ad, String tag) {
        adView = inflateAdView(ad, R.layout.moji_ad_style_two);
        vipChecked = true;
        // The mask height defaults to a dimension resource and is replaced only when the ad
        // carries a positive viewHeight. For example, viewHeight 300 gives dpToPx(150f), and 301
        // gives dpToPx(150.5f) because the division is done in float.
        maskHeight = (int) getDimension(R.dimen.moji_ad_three_height);
        if (ad.viewHeight > 0) {
            maskHeight = DeviceTool.dpToPx(ad.viewHeight/2f);
        }
        initViews(adView);
        onAdBound(ad);
        showAd(ad, tag);
        AdUtil.updateCloseButton(ad, closeButton);
        return adView;
    }

    protected void initViews(View view) {
        RelativeLayout rllayout = (RelativeLayout) view.findViewById(R.id.rl_moji_ad);
        logoView = (ImageView) view.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout rlPic = (RelativeLayout) view.findViewById(R.id.rl_moji_ad_pic);
        descriptionView = (TextView) view.findViewById(R.id.tv_moji_ad_content);
        closeButton = (ImageView) view.findViewById(R.id.iv_moji_ad_close);
        maskView = (AdCommonMaskView) view.findViewById(R.id.abs_ad_mask_view);
        titleWithTagView = (AdTextWithTagView) view.findViewById(R.id.adTextWithTagView);

        titleWithTagView.setTagLogoStyle(2);
        titleWithTagView.setTextStyle(R.color.white, 16);
    }
}
