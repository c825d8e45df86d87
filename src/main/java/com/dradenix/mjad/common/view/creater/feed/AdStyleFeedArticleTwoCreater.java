/*
 * Builds the article feed ad that shows one image sized like a tile of the three-image article
 * style. createView inflates the channel-two layout, turns off autoResize, binds the views, then
 * calls onAdBound and showAd and returns the view. Only the top divider line is shown.
 */
package com.dradenix.mjad.common.view.creater.feed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.view.AdTextWithTagView;
import com.dradenix.tool.DeviceTool;

public class AdStyleFeedArticleTwoCreater extends AdStyleFeedTwoCreater {
    private View bottomLine, topLine;

    public AdStyleFeedArticleTwoCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon data,String from) {
        adView = inflateAdView(data, R.layout.moji_ad_style_feed_channel_two);
        autoResize = false;
        initViews(adView);
        onAdBound(data);
        showAd(data, from);
        return adView;
    }

    protected void initViews(View infloaterAdView) {
        descriptionView = (TextView) infloaterAdView.findViewById(R.id.tv_ad_desc);
        logoView = (ImageView) infloaterAdView.findViewById(R.id.iv_ad);
        // The tile size matches the three-image article style: a third of the display width less
        // 26dp, with height width * 24 / 37. For example, a 1080px display at density 3 gives 334
        // wide and 216 high.
        int width = (DeviceTool.getDisplayWidth() - DeviceTool.dpToPx(26)) / 3;
        int height = width * 24 / 37;
        logoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        bottomLine = infloaterAdView.findViewById(R.id.v_line_bottom);
        topLine = infloaterAdView.findViewById(R.id.v_line_top);
        topLine.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.GONE);
        titleWithTagView = (AdTextWithTagView)infloaterAdView.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTextStyle(R.color.c_999999,11);
    }

}
