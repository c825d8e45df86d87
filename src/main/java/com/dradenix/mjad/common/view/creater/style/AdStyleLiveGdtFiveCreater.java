/*
 * Builds a live-page ad from the moji_live_ad_style_six layout, with the image at the display
 * width less 15dp on each side. It binds the image, description, close button, mask and a
 * title-and-tag view whose text is styled white at size 16. The inherited showAd then fills these
 * views, and the close button is updated from the ad.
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

public class AdStyleLiveGdtFiveCreater extends AbsAdImageViewCreater {

    public AdStyleLiveGdtFiveCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon adCommon, String pos) {
        adView = inflateAdView(adCommon, R.layout.moji_live_ad_style_six);
        // Example: a 1080px display with 15dp at 45px gives adWidth = 990.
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

        maskView = (AdCommonMaskView) parentView.findViewById(R.id.abs_ad_mask_view);
        titleWithTagView = (AdTextWithTagView) parentView.findViewById(R.id.adTextWithTagView);
        // The tag logo style and the text style are both set before showAd fills the title, so the
        // first draw already uses them.
        titleWithTagView.setTagLogoStyle(2);
        titleWithTagView.setTextStyle(R.color.white,16);
    }
}
