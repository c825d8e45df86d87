/*
 * Builds a plain icon ad from moji_ad_icon. createView inflates the layout, binds the pressable
 * icon and calls showAd. Clicks and touches are taken on the icon: clicks are passed to the ad
 * root view, and touch listeners are attached to the icon itself.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.view.View;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.view.AdPressImageView;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdIconViewCreater;

/**
 * @className AdIconViewCreater
 */

public class AdIconViewCreater extends AbsAdIconViewCreater implements View.OnClickListener {

    public AdIconViewCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon data, String source) {
        adView = inflateAdView(data, R.layout.moji_ad_icon);
        bindViews(adView);
        showAd(data, source);
        return adView;
    }

    /**
     * 绑定关联的view/设置监听器等
     *
     * @param v ad 根view
     */
    protected void bindViews(View v) {
        // The icon is bound as an AdPressImageView, and its clicks are handed to onClick below.
        iconView = (AdPressImageView) adView.findViewById(R.id.gf_icon);
        iconView.setOnClickListener(this);
    }

    /**
     * performclick事件的点击
     */
    @Override
    public void onClick(View v) {
        // Passing the icon click to adView.performClick makes a press on the icon act as a click
        // on the ad root.
        if (adView != null) {
            adView.performClick();
        }
    }

    @Override
    public void setTouchListener(View.OnTouchListener listener) {
        // A null listener is ignored, and so is a call made before bindViews has set the icon.
        if (listener != null && iconView != null) {
            iconView.setOnTouchListener(listener);
        }
    }
}
