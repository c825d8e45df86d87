/*
 * Builds an ad from the moji_article_ad_style_ten layout with a square picture of fixed size.
 * createView may rewrite the ad's image info before the inherited showAd renders it. The caller's
 * AdCommon therefore leaves with that changed imageInfo.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdImageViewCreater;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjad.view.AdTagView;

public class AdStyleNineCreater extends AbsAdImageViewCreater {

    public AdStyleNineCreater(final Context context) {
        super(context);
    }

    @Override
    public View createView(final AdCommon adCommon, final String pos) {
        adView = inflateAdView(adCommon, R.layout.moji_article_ad_style_ten);
        // Views are bound before the null check, so the layout is filled even when adCommon is
        // null.
        initViews(adView);

        if (adCommon != null) {
            // the icon, when present, is shown as the ad image
            if (adCommon.iconInfo != null) {
                // The new image info gets only the icon's id and URL; its width and height are set
                // just below.
                AdImageInfo imageInfo = new AdImageInfo();
                imageInfo.imageId = adCommon.iconInfo.iconId;
                imageInfo.imageUrl = adCommon.iconInfo.iconUrl;
                adCommon.imageInfo = imageInfo;
            }
            if (adCommon.imageInfo != null) {
                // The picture is forced square at the style-ten width. The same width becomes
                // adWidth, whatever size the server sent.
                adCommon.imageInfo.width = (int) context.getResources().getDimension(R.dimen.mj_ad_style_ten_pic_width);
                adCommon.imageInfo.height = adCommon.imageInfo.width;
                adWidth = adCommon.imageInfo.width;
            }

        }

        // If imageInfo is null, adWidth stays at its inherited value.
        showAd(adCommon, pos);
        // The close button is updated after showAd, with the same possibly modified adCommon.
        AdUtil.updateCloseButton(adCommon, closeButton);
        return adView;
    }

    protected void initViews(final View parentView) {
        logoView = (ImageView) parentView.findViewById(R.id.iv_moji_ad_pic);
        titleView = (TextView) parentView.findViewById(R.id.tv_moji_ad_title);
        descriptionView = (TextView) parentView.findViewById(R.id.tv_moji_ad_content);
        closeButton = (ImageView) parentView.findViewById(R.id.iv_moji_ad_close);
        tagView = (AdTagView) parentView.findViewById(R.id.iv_moji_ad_icon);
    }


}
