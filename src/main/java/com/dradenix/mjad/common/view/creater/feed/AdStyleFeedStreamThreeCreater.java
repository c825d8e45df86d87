/*
 * Builds the three-image stream feed ad. createView inflates the stream-three layout, turns off
 * autoResize, sets vipChecked and takes maskHeight from the three-image height dimension. It then
 * binds the views and calls onAdBound and showAd. initViews sizes the container layout around each
 * picture, not the images themselves, as three equal tiles.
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

public class AdStyleFeedStreamThreeCreater extends AdStyleFeedThreeCreater {

    public AdStyleFeedStreamThreeCreater(Context context) {
        super(context);
    }

    private View firstPicLayout, secondPicLayout, thirdPicLayout;

    /**
     * Resizes the view's existing RelativeLayout params in place with only a right margin, which
     * clears any left, top and bottom margins. A missing view or missing params leaves it
     * unchanged.
     */
    private void setPicLayoutParams(View picView, int width, int height, int margin) {
        if (picView != null) {
            RelativeLayout.LayoutParams picParam = (RelativeLayout.LayoutParams) picView.getLayoutParams();
            if (picParam != null) {
                picParam.width = width;
                picParam.height = height;
                picParam.setMargins(0, 0, margin, 0);
                picView.setLayoutParams(picParam);
            }
        }
    }

    @Override
    public View createView(AdCommon data,String from) {
        adView = inflateAdView(data, R.layout.moji_ad_style_feed_stream_three);
        autoResize = false;
        vipChecked = true;
        maskHeight = (int) getDimension(R.dimen.moji_ad_three_height);
        initViews(adView);
        onAdBound(data);
        showAd(data, from);
        return adView;
    }

    protected void initViews(View infloaterAdView) {
        descriptionView = (TextView) infloaterAdView.findViewById(R.id.tv_desc);
        firstPicLayout = infloaterAdView.findViewById(R.id.rl_pic1);
        secondPicLayout = infloaterAdView.findViewById(R.id.rl_pic2);
        thirdPicLayout = infloaterAdView.findViewById(R.id.rl_pic3);
        topImage = (ImageView) infloaterAdView.findViewById(R.id.iv_pic1);
        middleImage = (ImageView) infloaterAdView.findViewById(R.id.iv_pic2);
        bottomImage = (ImageView) infloaterAdView.findViewById(R.id.iv_pic3);
        // Tiles take a third of the display width less 28dp, with height width * 24 / 37; for
        // example, a 1080px display at density 3 gives 332 by 215. The first two tiles get a 4dp
        // right gap and the last gets none.
        int width = (DeviceTool.getDisplayWidth() - DeviceTool.dpToPx(28)) / 3;
        int height = width * 24 / 37;

        setPicLayoutParams(firstPicLayout, width, height, DeviceTool.dpToPx(4));
        setPicLayoutParams(secondPicLayout, width, height, DeviceTool.dpToPx(4));
        setPicLayoutParams(thirdPicLayout, width, height, 0);

        titleWithTagView = (AdTextWithTagView)infloaterAdView.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTextStyle(R.color.ad_baner_video_title_color,11);
    }
}
