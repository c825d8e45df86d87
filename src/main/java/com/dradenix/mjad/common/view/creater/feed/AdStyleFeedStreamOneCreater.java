/*
 * Builds the single-image stream feed ad on the image loading of AdStyleFeedOneCreater. createView
 * inflates the stream-one layout and sets adWidth to the screen width less the feed padding on
 * each side. It then binds the description, banner image and title views and calls showAd. This
 * style has no divider lines and no onAdBound call.
 */
package com.dradenix.mjad.common.view.creater.feed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.view.AdTextWithTagView;

public class AdStyleFeedStreamOneCreater extends AdStyleFeedOneCreater {

    public AdStyleFeedStreamOneCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon data,String from) {
        adView = inflateAdView(data, R.layout.moji_ad_style_feed_stream_one);
        adWidth = getScreenWidth() - (int) getDimension(R.dimen.mj_ad_feed_one_padding) * 2;
        initViews(adView);
        showAd(data, from);
        return adView;
    }

    protected void initViews(View infloaterAdView) {
        descriptionView = (TextView) infloaterAdView.findViewById(R.id.tv_desc);
        logoView = (ImageView) infloaterAdView.findViewById(R.id.iv_banner);
        titleWithTagView = (AdTextWithTagView)infloaterAdView.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTextStyle(R.color.ad_baner_video_title_color,11);
    }
}
