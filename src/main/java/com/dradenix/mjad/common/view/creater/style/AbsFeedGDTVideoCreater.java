/*
 * Builds a feed-style video ad from moji_ad_feed_style_8_gdt_layout. createView inflates the
 * layout, bindViews looks up the text, tag, close button and the three video views the parent
 * uses, and showAd runs the parent's media check. bindViews must run before showAd, because showAd
 * reports the ad gone while mediaView is still null. Subclasses restyle the divider lines and the
 * container, which are assigned only here.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjad.view.AdLastFrameView;
import com.dradenix.mjad.view.AdTagView;
import com.qq.e.ads.nativ.MediaView;

/**
 * @className AbsFeedGDTVideoCreater
 * @Description 广点通视频广告
 */

public class AbsFeedGDTVideoCreater extends AbsAdGDTVideoCreater {
    /**
     * The divider lines and the outer container. They are null until this class's bindViews runs,
     * so subclasses call super.bindViews before touching them.
     */
    protected View topLine;
    protected View bottomLine;
    protected LinearLayout containerLayout;

    public AbsFeedGDTVideoCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon data, String source) {
        adView = inflateAdView(data, R.layout.moji_ad_feed_style_8_gdt_layout);
        bindViews(adView);
        showAd(data, source);
        // The close button is updated from adData rather than the data argument, after showAd has
        // run.
        AdUtil.updateCloseButton(adData, closeButton);

        return adView;
    }

    protected void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tv_video_title);
        descriptionView = (TextView) v.findViewById(R.id.tv_ad_desc);
        tagView = (AdTagView) v.findViewById(R.id.iv_moji_ad_icon);
        ImageView detailImage = (ImageView) v.findViewById(R.id.iv_detail);
        TextView detailText = (TextView) v.findViewById(R.id.tv_video_detail);
        firstFrameView = (ImageView) v.findViewById(R.id.ad_firstFrameView);
        RelativeLayout detailLayout = (RelativeLayout) v.findViewById(R.id.rl_video_detail);
        bottomLine = v.findViewById(R.id.v_line_bottom);
        mediaView = (MediaView) v.findViewById(R.id.gdt_media_view);
        closeButton = (ImageView) v.findViewById(R.id.iv_ad_close);
        lastFrameView = (AdLastFrameView) v.findViewById(R.id.ad_lastFrameView);
        containerLayout = (LinearLayout) v.findViewById(R.id.ll_container);
        topLine = v.findViewById(R.id.v_line_top);

    }


}
