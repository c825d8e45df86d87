/*
 * Builds the first article ad style: a picture with a tag icon and a close button, with no title
 * or description view. createView inflates moji_article_ad_style_one and sizes adWidth from the
 * screen width. It then binds the views, calls showAd and updates the close button, in that order.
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
import com.dradenix.mjad.view.AdTagView;

/**
 * 文章1号广告
 */
public class AdStyleArtOneCreater extends AbsAdImageViewCreater {

    public AdStyleArtOneCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon mAdCommon, String viewType) {
        adView = inflateAdView(mAdCommon, R.layout.moji_article_ad_style_one);
        // The screen width less the left-margin dimen on both sides. With a 1080 px screen and a
        // 20 px margin, adWidth is 1080 - 40 = 1040.
        adWidth = (int) (getScreenWidth() - getDimension(R.dimen.moji_article_ad_margin_left) * 2);
        initArtOneViews(adView);
        showAd(mAdCommon, viewType);
        AdUtil.updateCloseButton(mAdCommon, closeButton);
        return adView;
    }

    protected void initArtOneViews(View view) {
        tagView = (AdTagView) view.findViewById(R.id.iv_moji_ad_icon);
        // Tag logo style 2 is set here at binding, before showAd runs.
        tagView.setLogoStyle(2);
        logoView = (ImageView) view.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) view.findViewById(R.id.rl_moji_ad_pic);
        closeButton = (ImageView) view.findViewById(R.id.iv_moji_ad_close);
        maskView = (AdCommonMaskView) view.findViewById(R.id.abs_ad_mask_view);
    }
}
