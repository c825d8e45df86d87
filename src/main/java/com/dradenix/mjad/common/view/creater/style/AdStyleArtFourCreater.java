/*
 * Builds article ad style four from moji_article_ad_style_four. It follows the same order as style
 * five: inflate, set adWidth, bind the views, run showAd, then update the close button from the
 * given data. Style four also binds a description text view and its background layout.
 */
package com.dradenix.mjad.common.view.creater.style;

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
 * @className AdStyleArtFourCreater
 * @Description 文章广告样式四
 */

public class AdStyleArtFourCreater extends AbsAdImageViewCreater {

    /**
     * The superclass receives a null context, and the constructor is protected, so instances come
     * from this package or from subclasses.
     */
    protected AdStyleArtFourCreater() {
        super(null);
    }

    @Override
    public View createView(AdCommon data, String source) {
        adView = inflateAdView(data, R.layout.moji_article_ad_style_four);
        // Same width as style five, display minus 2 * 5dp.
        adWidth = (int) (DeviceTool.getDisplayWidth() - 2 * DeviceTool.getDimension(R.dimen._5dp));
        bindViews(adView);
        showAd(data, source);
        // The close button is updated from the data argument once showAd has run.
        AdUtil.updateCloseButton(data, closeButton);
        return adView;
    }

    protected void bindViews(View v) {
        logoView = (ImageView) v.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) v.findViewById(R.id.rl_moji_ad_pic);
        // The description text and its background layout are bound only in this style, not in
        // style five.
        descriptionView = (TextView) v.findViewById(R.id.tv_moji_ad_content);
        closeButton = (ImageView) v.findViewById(R.id.iv_moji_ad_close);
        descriptionLayout = (RelativeLayout) v.findViewById(R.id.rl_content_bg);
        maskView = (AdCommonMaskView) v.findViewById(R.id.abs_ad_mask_view);
        titleWithTagView = (AdTextWithTagView) v.findViewById(R.id.adTextWithTagView);
        // The title is drawn in the black title color at size 16, the same as style five.
        titleWithTagView.setTextStyle(R.color.mj_ad_title_black_color, 16);
    }
}
