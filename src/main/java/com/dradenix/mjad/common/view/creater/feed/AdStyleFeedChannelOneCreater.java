/*
 * Builds the single-image channel feed ad on the image loading of AdStyleFeedOneCreater.
 * createView inflates the channel-one layout, sets adWidth to the screen width less the feed
 * padding on both sides, binds the views and calls showAd. Unlike the other channel styles here,
 * it does not call onAdBound.
 */
package com.dradenix.mjad.common.view.creater.feed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.view.AdTextWithTagView;

public class AdStyleFeedChannelOneCreater extends AdStyleFeedOneCreater {
    private View bottomLine,topLine;
    /**
     * Chooses the divider. True shows only the top line; false, the default and what the
     * one-argument constructor leaves, shows only the bottom line.
     */
    private Boolean topLineVisible = false;

    public AdStyleFeedChannelOneCreater(Context context) {
        super(context);
    }

    public AdStyleFeedChannelOneCreater(Context context, boolean topLineVisible) {
        super(context);
        this.topLineVisible = topLineVisible;
    }

    @Override
    public View createView(AdCommon data,String from) {
        adView = inflateAdView(data, R.layout.moji_ad_style_feed_channel_one);
        // adWidth is set before showAd, so any image width derived from it during showAd uses this
        // value.
        adWidth = getScreenWidth() - (int) getDimension(R.dimen.mj_ad_feed_one_padding) * 2;
        initViews(adView);
        showAd(data, from);
        return adView;
    }

    protected void initViews(View infloaterAdView) {
        descriptionView = (TextView) infloaterAdView.findViewById(R.id.tv_channel_ad_desc);
        logoView = (ImageView) infloaterAdView.findViewById(R.id.iv_channel_ad_pic);

        bottomLine = infloaterAdView.findViewById(R.id.v_line_bottom);
        topLine = infloaterAdView.findViewById(R.id.v_line_top);
        topLine.setVisibility(topLineVisible ? View.VISIBLE : View.GONE);
        bottomLine.setVisibility(topLineVisible ? View.GONE : View.VISIBLE);
        titleWithTagView = (AdTextWithTagView)infloaterAdView.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTextStyle(R.color.ad_mask_close_normal_color,11);
    }
}
