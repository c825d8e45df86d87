/*
 * Builds a live-page ad from the moji_live_ad_style_four layout, with the image at the display
 * width less 15dp per side. initViews binds the image, a description text with its background
 * layout, the close button, the mask and a title-and-tag view. The inherited showAd then fills
 * these views, and afterwards the close button is updated from the ad.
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

public class AdStyleLiveFourCreater extends AbsAdImageViewCreater {

    public AdStyleLiveFourCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon adCommon, String pos) {
        adView = inflateAdView(adCommon, R.layout.moji_live_ad_style_four);
        // Example: on a 1080px display where 15dp is 45px, adWidth = 1080 - 45 * 2 = 990.
        adWidth = (int) (DeviceTool.getDisplayWidth() - DeviceTool.getDimension(R.dimen._15dp) * 2);
        initViews(adView);
        showAd(adCommon, pos);
        AdUtil.updateCloseButton(adCommon, closeButton);
        return adView;
    }


    protected void initViews(View parentView) {
        logoView = (ImageView) parentView.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) parentView.findViewById(R.id.rl_moji_ad_pic);
        descriptionView = (TextView) parentView.findViewById(R.id.tv_moji_ad_content);
        closeButton = (ImageView) parentView.findViewById(R.id.iv_moji_ad_close);
        // The description's background layout is bound next to the text so that the base class can
        // treat the two together.
        descriptionLayout = (RelativeLayout) parentView.findViewById(R.id.rl_content_bg);
        maskView = (AdCommonMaskView) parentView.findViewById(R.id.abs_ad_mask_view);
        titleWithTagView = (AdTextWithTagView) parentView.findViewById(R.id.adTextWithTagView);
        // The title style is set before showAd runs in createView, so the title is shown in this
        // colour and size.
        titleWithTagView.setTextStyle(R.color.mj_ad_title_black_color,16);
    }
}
