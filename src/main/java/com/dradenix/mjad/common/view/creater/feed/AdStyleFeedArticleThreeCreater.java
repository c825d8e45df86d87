/*
 * Builds the three-image article feed ad. createView inflates the channel-three layout, turns off
 * autoResize, and binds the views. It then calls onAdBound and showAd in that order and returns
 * the inflated view. initViews sizes the three images as equal tiles across the display and shows
 * only the top divider line.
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

public class AdStyleFeedArticleThreeCreater extends AdStyleFeedThreeCreater {
    private View bottomLine, topLine;


    public AdStyleFeedArticleThreeCreater(Context context) {
        super(context);

    }

    /**
     * initViews runs before onAdBound and showAd, so the description, image and title fields are
     * already assigned when either call runs.
     */
    @Override
    public View createView(AdCommon data,String from) {
        adView = inflateAdView(data, R.layout.moji_ad_style_feed_channel_three);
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
        // Each tile takes a third of the display width less 26dp and keeps a 37:24 ratio. For a
        // 1080px display at density 3, that is (1080 - 78) / 3 = 334 wide and 334 * 24 / 37 = 216
        // high after integer division.
        int width = (DeviceTool.getDisplayWidth() - DeviceTool.dpToPx(26)) / 3;
        int height = width * 24 / 37;
        // The top and middle images share this one params object with a 3dp right gap. The bottom
        // image gets its own params with no margin, so the row ends flush.
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(width, height);
        pp.setMargins(0, 0, DeviceTool.dpToPx(3), 0);
        topImage.setLayoutParams(pp);
        middleImage.setLayoutParams(pp);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(width, height);
        bottomImage.setLayoutParams(bottomParams);

        bottomLine = infloaterAdView.findViewById(R.id.v_line_bottom);
        topLine = infloaterAdView.findViewById(R.id.v_line_top);
        topLine.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.GONE);
        titleWithTagView = (AdTextWithTagView)infloaterAdView.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTextStyle(R.color.c_999999,11);
    }
}
