/*
 * Builds article ad style five from moji_article_ad_style_five. createView inflates the layout,
 * sets adWidth, binds the picture, close button, mask and title-with-tag views, runs showAd, then
 * updates the close button from the given data.
 */
package com.dradenix.mjad.common.view.creater.style;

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

/**
 * @className AdStyleArtFiveCreater
 * @Description 文章广告样式五
 */

public class AdStyleArtFiveCreater extends AbsAdImageViewCreater {

    /**
     * The superclass receives a null context, and the constructor is protected, so instances come
     * from this package or from subclasses.
     */
    protected AdStyleArtFiveCreater() {
        super(null);
    }

    @Override
    public View createView(AdCommon data, String source) {
        adView = inflateAdView(data, R.layout.moji_article_ad_style_five);
        // adWidth is the display width less 5dp on each side, for example 1080 - 30 = 1050 px.
        adWidth = (int) (DeviceTool.getDisplayWidth() - DeviceTool.getDimension(R.dimen._5dp) * 2.0F);
        bindViews(adView);
        showAd(data, source);
        // The close button is updated from the data argument after showAd has filled the view.
        AdUtil.updateCloseButton(data, closeButton);
        return adView;
    }

    protected void bindViews(View v) {
        logoView = (ImageView) v.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) v.findViewById(R.id.rl_moji_ad_pic);
        closeButton = (ImageView) v.findViewById(R.id.iv_moji_ad_close);
        maskView = (AdCommonMaskView) v.findViewById(R.id.abs_ad_mask_view);
        titleWithTagView = (AdTextWithTagView) v.findViewById(R.id.adTextWithTagView);
        // The title is drawn in the black title color at size 16.
        titleWithTagView.setTextStyle(R.color.mj_ad_title_black_color, 16);
    }

}
