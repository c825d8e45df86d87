/*
 * Builds a half-screen-width ad from the moji_article_ad_style_nine layout. It binds the image,
 * close button and a tag with logo style 2. The inherited showAd fills them, and the close button
 * is then updated from the ad.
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

public class AdStyleTenCreater extends AbsAdImageViewCreater {


    public AdStyleTenCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon adCommon, String pos) {
        adView = inflateAdView(adCommon, R.layout.moji_article_ad_style_nine);
        // getScreenWidth is halved with integer division, then 15dp minus 2.5dp is taken off.
        // Example: 1080 / 2 = 540, 45 - 7.5 = 37.5, and 540 - 37.5 = 502.5 is truncated to 502.
        adWidth = (int) (getScreenWidth() / 2 - (getDimension(R.dimen._15dp) - getDimension(R.dimen._2_5)));
        initViews(adView);
        showAd(adCommon, pos);
        AdUtil.updateCloseButton(adCommon, closeButton);
        return adView;
    }


    protected void initViews(View parentView) {

        // The image is looked up as iv_moji_ad_img, not the iv_moji_ad_pic id the other styles
        // use.
        logoView = (ImageView) parentView.findViewById(R.id.iv_moji_ad_img);
        RelativeLayout picLayout = (RelativeLayout) parentView.findViewById(R.id.rl_moji_ad_pic);
        closeButton = (ImageView) parentView.findViewById(R.id.iv_moji_ad_close);
        tagView = (AdTagView) parentView.findViewById(R.id.iv_moji_ad_icon);
        tagView.setLogoStyle(2);
    }

}
