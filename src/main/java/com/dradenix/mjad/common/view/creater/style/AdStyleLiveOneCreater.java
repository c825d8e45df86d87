/*
 * Builds a full-width ad from the moji_article_ad_style_one layout. In initViews, the inner
 * container gets article-side and 5dp vertical margins in code. createView sets adWidth, binds the
 * tag, image, close button, mask and container, shows the ad through the inherited showAd and then
 * updates the close button.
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

public class AdStyleLiveOneCreater extends AbsAdImageViewCreater {

    /**
     * Bound in initViews, where its layout params are replaced; nothing else in this class reads
     * it.
     */
    private RelativeLayout adContainer;

    public AdStyleLiveOneCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon adCommon, String pos) {
        adView = inflateAdView(adCommon, R.layout.moji_article_ad_style_one);
        adWidth = (int) (getScreenWidth() - getDimension(R.dimen.moji_article_ad_margin_left) * 2);
        // The width given to the image is the whole screen width.
        adWidth = getScreenWidth();
        initViews(adView);
        showAd(adCommon, pos);
        AdUtil.updateCloseButton(adCommon, closeButton);
        return adView;
    }


    protected void initViews(View parentView) {
        tagView = (AdTagView) parentView.findViewById(R.id.iv_moji_ad_icon);
        logoView = (ImageView) parentView.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) parentView.findViewById(R.id.rl_moji_ad_pic);
        closeButton = (ImageView) parentView.findViewById(R.id.iv_moji_ad_close);
        adContainer = (RelativeLayout) parentView.findViewById(R.id.rl_moji_ad);
        maskView = (AdCommonMaskView) parentView.findViewById(R.id.abs_ad_mask_view);
        // The params match the parent's width and wrap the height, so the container spans the row
        // less the margins set next.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Left and right take the article margin, top and bottom 5dp. Example: with a 45px margin
        // and 15px for 5dp, the container is inset 45px at the sides and 15px above and below.
        layoutParams.setMargins((int) getDimension(R.dimen.moji_article_ad_margin_left), (int) getDimension(R.dimen._5dp), (int) getDimension(R.dimen.moji_article_ad_margin_left), (int) getDimension(R.dimen._5dp));
        adContainer.setLayoutParams(layoutParams);

    }
}
