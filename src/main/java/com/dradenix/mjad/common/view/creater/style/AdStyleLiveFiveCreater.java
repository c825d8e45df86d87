/*
 * Builds a live-page ad from the moji_live_ad_style_five layout, with the image sized to the
 * display width less 15dp on each side. createView inflates the layout and binds the image, close
 * button, mask and a combined title-and-tag view. It then lets the inherited showAd fill them
 * before updating the close button from the ad.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdImageViewCreater;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjad.view.AdCommonMaskView;
import com.dradenix.mjad.view.AdTextWithTagView;
import com.dradenix.tool.DeviceTool;

public class AdStyleLiveFiveCreater extends AbsAdImageViewCreater {

    public AdStyleLiveFiveCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon adCommon, String pos) {
        adView = inflateAdView(adCommon, R.layout.moji_live_ad_style_five);
        // Example: a 1080px display with 15dp at 45px leaves 1080 - 90 = 990px for the image.
        adWidth = (int) (DeviceTool.getDisplayWidth() - DeviceTool.getDimension(R.dimen._15dp) * 2);
        initViews(adView);
        showAd(adCommon, pos);
        AdUtil.updateCloseButton(adCommon, closeButton);
        return adView;
    }

    protected void initViews(View parentView) {
        logoView = (ImageView) parentView.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) parentView.findViewById(R.id.rl_moji_ad_pic);
        closeButton = (ImageView) parentView.findViewById(R.id.iv_moji_ad_close);
        maskView = (AdCommonMaskView) parentView.findViewById(R.id.abs_ad_mask_view);
        titleWithTagView = (AdTextWithTagView) parentView.findViewById(R.id.adTextWithTagView);
        // The text style is applied here, before showAd sets the title, so the content is drawn
        // with it from the start.
        titleWithTagView.setTextStyle(R.color.mj_ad_content_black_color, 16);
    }
}
