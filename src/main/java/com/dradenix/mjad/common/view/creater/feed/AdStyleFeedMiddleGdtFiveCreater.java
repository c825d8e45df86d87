/*
 * Builds an image ad for the article middle slot on AbsAdImageViewCreater. createView inflates the
 * style-6 article layout and sets adWidth to the display width less the left article margin on
 * both sides. It then binds the views, calls showAd, and finally updates the close button from the
 * ad data.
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

public class AdStyleFeedMiddleGdtFiveCreater extends AbsAdImageViewCreater {
    public AdStyleFeedMiddleGdtFiveCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon data,String from) {
        adView = inflateAdView(data, R.layout.moji_article_ad_style_6_gdt);
        adWidth = (int) (DeviceTool.getDisplayWidth() - DeviceTool.getDimension(R.dimen.moji_article_ad_margin_left) * 2);
        initViews(adView);
        showAd(data, from);
        // This runs after initViews, so closeButton has already been found in the inflated layout.
        AdUtil.updateCloseButton(data, closeButton);
        return adView;
    }

    protected void initViews(View infloaterAdView) {
        logoView = (ImageView) infloaterAdView.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout rlAdImage = (RelativeLayout) infloaterAdView.findViewById(R.id.rl_moji_ad_pic);
        descriptionView = (TextView) infloaterAdView.findViewById(R.id.tv_moji_ad_content);
        closeButton = (ImageView) infloaterAdView.findViewById(R.id.iv_moji_ad_close);
        maskView = (AdCommonMaskView) infloaterAdView.findViewById(R.id.abs_ad_mask_view);
        titleWithTagView = (AdTextWithTagView)infloaterAdView.findViewById(R.id.adTextWithTagView);
        // The title text here is white at size 16, larger than the size 11 used by the other feed
        // creators in this package.
        titleWithTagView.setTextStyle(R.color.white,16);
    }
}
