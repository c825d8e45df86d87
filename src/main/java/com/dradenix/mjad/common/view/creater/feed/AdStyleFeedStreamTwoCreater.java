/*
 * Builds the stream variant of the right-text, lower-image feed ad. createView inflates its
 * layout, sets the base flags, binds the views, then hands over to onAdBound and showAd. Image
 * loading comes from AdStyleFeedTwoCreater, and bindViews gives the banner container a fixed size
 * in place of the layout's own.
 */
package com.dradenix.mjad.common.view.creater.feed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.view.AdTextWithTagView;
import com.dradenix.tool.DeviceTool;

/**
 * 资讯流右文下图样式广告
 */

public class AdStyleFeedStreamTwoCreater extends AdStyleFeedTwoCreater {

    private View bannerLayout;

    public AdStyleFeedStreamTwoCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(final AdCommon adCommon, final String hashCode) {
        adView = inflateAdView(adCommon, R.layout.moji_ad_style_feed_stream_two);
        // The flags and maskHeight are set before bindViews, onAdBound and showAd run, so those
        // calls see this style's values.
        autoResize = false;
        vipChecked = true;
        maskHeight = (int) getDimension(R.dimen.moji_ad_three_height);
        bindViews(adView);
        onAdBound(adCommon);
        showAd(adCommon, hashCode);
        return adView;
    }

    protected void bindViews(View converView) {
        descriptionView = (TextView) converView.findViewById(R.id.tv_desc);
        bannerLayout = converView.findViewById(R.id.rl_banner);
        logoView = (ImageView) converView.findViewById(R.id.iv_banner);

        int width = DeviceTool.dpToPx(116.0F);
        int heigth = DeviceTool.dpToPx(75.0F);

        // These params suit a LinearLayout parent; they replace the width and height the layout
        // file gave the banner.
        bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(width, heigth));
        titleWithTagView = (AdTextWithTagView) converView.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTextStyle(R.color.ad_baner_video_title_color, 11);
    }

}
