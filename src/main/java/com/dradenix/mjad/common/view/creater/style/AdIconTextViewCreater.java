/*
 * Builds an icon ad with a short caption from moji_ad_icon_text. createView inflates the layout,
 * binds the icon and caption, and calls showAd. showAd lets the parent fill the icon, then sets
 * the caption from the title, cut to two characters.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdIconViewCreater;
import com.dradenix.tool.DeviceTool;

/**
 * @className AdIconTextViewCreater
 * @Description 含有文字的icon广告
 */

public class AdIconTextViewCreater extends AbsAdIconViewCreater implements View.OnClickListener {


    /**
     * The caption under the icon. It holds at most the first two characters of the ad title.
     */
    private TextView titleText;

    public AdIconTextViewCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon data, String source) {
        adView = inflateAdView(data, R.layout.moji_ad_icon_text);
        bindViews(adView);
        showAd(data, source);
        return adView;
    }

    /**
     * 绑定关联的view/设置监听器等
     */
    protected void bindViews(View v) {
        // Views are looked up through the adView field, not through v, so adView must already be
        // assigned, as createView does.
        iconView = (ImageView) adView.findViewById(R.id.gf_icon);
        titleText = (TextView) adView.findViewById(R.id.tv_icon_name);
        adView.setOnClickListener(this);
        // Both maximum dimensions are set to 25dp, giving a square limit, for example 75 x 75 px
        // when 25dp is 75 px.
        int dimen = (int) getDimension(R.dimen._25dp);
        setMaxSize(dimen, dimen);
        maskHeight = DeviceTool.dpToPx(50.0F);
    }

    @Override
    public void showAd(AdCommon data, String source) {
        super.showAd(data, source);
        if (data != null && !TextUtils.isEmpty(data.title)) {
            // A longer title is cut to its first two characters, for example "Weather" becomes
            // "We". A null or empty title leaves the caption unchanged.
            if (data.title.length() > 2) {
                titleText.setText(data.title.substring(0, 2));
            } else {
                titleText.setText(data.title);
            }
        }
    }

    /**
     * performclick事件的点击
     */
    @Override
    public void onClick(View v) {
        // The click is routed through adView.performClick, so it reaches whatever listener adView
        // holds at that moment.
        if (adView != null) {
            adView.performClick();
        }
    }
}
