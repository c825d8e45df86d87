/*
 * Builds the single-image channel feed ad, sized as one tile of the three-image channel style.
 * createView sets vipChecked, takes maskHeight from the three-image height dimension and turns
 * autoResize off. It then binds the views and calls onAdBound and showAd. Only the bottom divider
 * line is shown.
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

public class AdStyleFeedChannelTwoCreater extends AdStyleFeedTwoCreater {
    private View bottomLine, topLine;

    public AdStyleFeedChannelTwoCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon data,String from) {
        adView = inflateAdView(data, R.layout.moji_ad_style_feed_channel_two);
        vipChecked = true;
        maskHeight = (int) getDimension(R.dimen.moji_ad_three_height);
        autoResize = false;
        initViews(adView);
        onAdBound(data);
        showAd(data, from);
        return adView;
    }

    protected void initViews(View infloaterAdView) {
        descriptionView = (TextView) infloaterAdView.findViewById(R.id.tv_ad_desc);
        logoView = (ImageView) infloaterAdView.findViewById(R.id.iv_ad);
        // The tile size matches the three-image channel style: a third of the display width less
        // 28dp, with height width * 24 / 37. For example, a 1080px display at density 3 gives 332
        // by 215.
        int width = (DeviceTool.getDisplayWidth() - DeviceTool.dpToPx(28)) / 3;
        int height = width * 24 / 37;
        logoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        bottomLine = infloaterAdView.findViewById(R.id.v_line_bottom);
        topLine = infloaterAdView.findViewById(R.id.v_line_top);
        topLine.setVisibility(View.GONE);
        bottomLine.setVisibility(View.VISIBLE);
        titleWithTagView = (AdTextWithTagView)infloaterAdView.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTextStyle(R.color.ad_mask_close_normal_color,11);
    }

}
