/*
 * Builds an article ad view from the moji_article_ad_style_six layout, with a white 16-size title
 * and tag logo style 2 over the picture. createView inflates the layout and sets adWidth. It then
 * binds the child views into the inherited fields, calls showAd and finally updates the close
 * button, so each step finds the fields the step before it filled.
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
 * Gdt 五号广告
 */
public class AdStyleArtGdtFiveCreater extends AbsAdImageViewCreater {
    /**
     * Protected, so only this package or subclasses can create it. It passes null to the base
     * constructor, and createView reads its sizes through DeviceTool rather than the base
     * getDimension.
     */
    protected AdStyleArtGdtFiveCreater() {
        super(null);
    }

    @Override
    public View createView(AdCommon mAdCommon, String viewType) {
        adView = inflateAdView(mAdCommon, R.layout.moji_article_ad_style_six);
        // Width of the display minus the _5dp margin on both sides. For example, with a 1080 px
        // display and a 5 px margin, adWidth is 1080 - 10 = 1070.
        adWidth = (int) (DeviceTool.getDisplayWidth() - DeviceTool.getDimension(R.dimen._5dp) * 2);
        initGdtFiveArtViews(adView);
        showAd(mAdCommon, viewType);
        AdUtil.updateCloseButton(mAdCommon, closeButton);
        return adView;
    }

    /**
     * Runs between inflation and showAd in createView. It stores each found child in an inherited
     * field, so the later calls see the views of this layout.
     */
    protected void initGdtFiveArtViews(View view) {
        logoView = (ImageView) view.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) view.findViewById(R.id.rl_moji_ad_pic);
        descriptionView = (TextView) view.findViewById(R.id.tv_moji_ad_content);
        closeButton = (ImageView) view.findViewById(R.id.iv_moji_ad_close);
        maskView = (AdCommonMaskView) view.findViewById(R.id.abs_ad_mask_view);
        titleWithTagView = (AdTextWithTagView) view.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTextStyle(R.color.white, 16);
        titleWithTagView.setTagLogoStyle(2);
    }
}
