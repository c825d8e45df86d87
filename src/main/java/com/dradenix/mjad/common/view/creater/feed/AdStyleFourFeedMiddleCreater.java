/*
 * Builds the style 4 middle feed ad. createView inflates its layout, sets adWidth, binds the
 * views, shows the ad and then updates the close button from the ad data. Besides the picture,
 * close button, mask and title views the style 5 creator binds, it also binds a description text
 * and its background layout.
 */
package com.dradenix.mjad.common.view.creater.feed;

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

public class AdStyleFourFeedMiddleCreater extends AbsAdImageViewCreater {

    public AdStyleFourFeedMiddleCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(final AdCommon adCommon, final String hashCode) {
        adView = inflateAdView(adCommon, R.layout.moji_feed_middle_style_4_layout);
        // adWidth is the display width minus the left margin on both sides. A 1080 px screen with 30
        // px margins gives 1020.
        adWidth = (int) (DeviceTool.getDisplayWidth() - 2 * DeviceTool.getDimension(R.dimen.moji_article_ad_margin_left));
        // bindViews comes before showAd and updateCloseButton, so the closeButton passed below
        // belongs to the layout just inflated rather than an earlier view.
        bindViews(adView);
        showAd(adCommon, hashCode);
        AdUtil.updateCloseButton(adCommon, closeButton);
        return adView;
    }

    protected void bindViews(View converView) {
        logoView = (ImageView) converView.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) converView.findViewById(R.id.rl_moji_ad_pic);
        descriptionView = (TextView) converView.findViewById(R.id.tv_moji_ad_content);
        closeButton = (ImageView) converView.findViewById(R.id.iv_moji_ad_close);
        // The description text and its background layout go into the base fields; the style 5
        // creator does not set these in its bindViews.
        descriptionLayout = (RelativeLayout) converView.findViewById(R.id.rl_content_bg);
        maskView = (AdCommonMaskView) converView.findViewById(R.id.abs_ad_mask_view);
        titleWithTagView = (AdTextWithTagView) converView.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTextStyle(R.color.mj_ad_title_black_color, 16);
    }
}
