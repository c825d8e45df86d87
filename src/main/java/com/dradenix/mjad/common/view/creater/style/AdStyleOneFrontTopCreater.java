/*
 * Builds a large-image ad from the same moji_ad_style_one layout at full screen width. Unlike the
 * plain style-one creator, it sets no logo style, binds no mask view and adds no special fade on
 * show. It logs under the tag closeBtn when initViews runs and again just before the close button
 * is updated.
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
import com.dradenix.mjad.view.AdTagView;
import com.dradenix.tool.log.MJLogger;

/**
 * 广告样式 - 简洁大图
 */
public class AdStyleOneFrontTopCreater extends AbsAdImageViewCreater {

    public AdStyleOneFrontTopCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon adCommon, String pos) {
        adView = inflateAdView(adCommon, R.layout.moji_ad_style_one);
        adWidth = getScreenWidth();
        initViews(adView);
        showAd(adCommon, pos);

        MJLogger.d("closeBtn", "createView");
        AdUtil.updateCloseButton(adCommon, closeButton);
        return adView;
    }

    /**
     * Binds the tag, image and close button; the mask view is left as the base class has it.
     */
    protected void initViews(View parentView) {
        MJLogger.d("closeBtn", "setUpView");

        tagView = (AdTagView) adView.findViewById(R.id.iv_moji_ad_icon);
        logoView = (ImageView) parentView.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) parentView.findViewById(R.id.rl_moji_ad_pic);
        closeButton = (ImageView) parentView.findViewById(R.id.iv_moji_ad_close);
    }


}
