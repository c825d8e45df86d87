/*
 * Builds a top banner with two text fields for the live detail page. createView inflates the
 * layout and binds the left and right texts. showAd lets the base class run and then writes the
 * ad's title on the left and its address on the right.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdImageViewCreater;

/**
 * 直播详情顶部banner
 */
public class AdStyleLiveTopBannerCreater extends AbsAdImageViewCreater {

    private TextView leftText;
    private TextView rightText;


    public AdStyleLiveTopBannerCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon adCommon, String pos) {
        // The layout is inflated with View.inflate rather than inflateAdView. No adWidth is set
        // here, and no close button is updated.
        adView = View.inflate(context, R.layout.ad_live_banner_top_layout, null);
        initViews(adView);
        showAd(adCommon, pos);
        return adView;
    }


    protected void initViews(View parentView) {
        leftText = (TextView) parentView.findViewById(R.id.tv_left);
        rightText = (TextView) parentView.findViewById(R.id.tv_right);
    }


    @Override
    public void showAd(AdCommon adCommon, String pos) {
        super.showAd(adCommon, pos);
        // An empty title or address leaves that text as the layout gives it; a null ad leaves both
        // unchanged.
        if (adCommon != null) {
            if (!TextUtils.isEmpty(adCommon.title)) {
                leftText.setText(adCommon.title);
            }

            if (!TextUtils.isEmpty(adCommon.address)) {
                rightText.setText(adCommon.address);
            }
        }

    }
}
