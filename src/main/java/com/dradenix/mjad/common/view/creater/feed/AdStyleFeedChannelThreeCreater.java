/*
 * Builds the three-image channel feed ad. createView inflates the channel-three layout, sets
 * vipChecked, takes maskHeight from the three-image height dimension and turns off autoResize, all
 * before initViews, onAdBound and showAd run. initViews sizes three equal tiles and shows only the
 * bottom divider line.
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

public class AdStyleFeedChannelThreeCreater extends AdStyleFeedThreeCreater {
    private View bottomLine, topLine;

    public AdStyleFeedChannelThreeCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon data,String from) {
        adView = inflateAdView(data, R.layout.moji_ad_style_feed_channel_three);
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
        topImage = (ImageView) infloaterAdView.findViewById(R.id.iv_ad1);
        middleImage = (ImageView) infloaterAdView.findViewById(R.id.iv_ad2);
        bottomImage = (ImageView) infloaterAdView.findViewById(R.id.iv_ad3);
        // Tiles take a third of the display width less 28dp and keep a 37:24 ratio. At 1080px and
        // density 3, that is (1080 - 84) / 3 = 332 wide and 332 * 24 / 37 = 215 high.
        int width = (DeviceTool.getDisplayWidth() - DeviceTool.dpToPx(28)) / 3;
        int height = width * 24 / 37;
        // The top and middle images share this params object with a 4dp right gap. The bottom
        // image has separate params without a margin.
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(width, height);
        pp.setMargins(0, 0, DeviceTool.dpToPx(4), 0);
        topImage.setLayoutParams(pp);
        middleImage.setLayoutParams(pp);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(width, height);
        bottomImage.setLayoutParams(bottomParams);

        bottomLine = infloaterAdView.findViewById(R.id.v_line_bottom);
        topLine = infloaterAdView.findViewById(R.id.v_line_top);
        topLine.setVisibility(View.GONE);
        bottomLine.setVisibility(View.VISIBLE);
        titleWithTagView = (AdTextWithTagView)infloaterAdView.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTextStyle(R.color.ad_mask_close_normal_color,11);
    }
}
