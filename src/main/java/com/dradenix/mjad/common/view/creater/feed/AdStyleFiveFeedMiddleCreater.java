/*
 * Builds the style 5 middle feed ad. createView inflates its layout, sets adWidth, binds the
 * picture, close button, mask and title views, shows the ad, then updates the close button from
 * the ad data. Unlike the style 4 creator, it binds no description view.
 */
package com.dradenix.mjad.common.view.creater.feed;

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

public class AdStyleFiveFeedMiddleCreater extends AbsAdImageViewCreater {

    public AdStyleFiveFeedMiddleCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(final AdCommon adCommon, final String hashCode) {
        adView = inflateAdView(adCommon, R.layout.moji_feed_middle_style_5_layout);
        // adWidth is the content width: display width minus both side margins. A 1080 px screen with
        // 30 px margins gives 1020.
        adWidth = (int) (DeviceTool.getDisplayWidth() - 2 * DeviceTool.getDimension(R.dimen.moji_article_ad_margin_left));
        // bindViews runs before showAd and updateCloseButton, so the closeButton passed below
        // comes from this freshly inflated layout.
        bindViews(adView);
        showAd(adCommon, hashCode);
        AdUtil.updateCloseButton(adCommon, closeButton);
        return adView;
    }

    protected void bindViews(View converView) {
        logoView = (ImageView) converView.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) converView.findViewById(R.id.rl_moji_ad_pic);
        closeButton = (ImageView) converView.findViewById(R.id.iv_moji_ad_close);
        maskView = (AdCommonMaskView) converView.findViewById(R.id.abs_ad_mask_view);
        titleWithTagView = (AdTextWithTagView) converView.findViewById(R.id.adTextWithTagView);
        // The title gets this style's color and size before any text is bound to it.
        titleWithTagView.setTextStyle(R.color.mj_ad_title_black_color, 16);
    }
}
