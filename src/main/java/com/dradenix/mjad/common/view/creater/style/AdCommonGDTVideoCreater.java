/*
 * Builds the common-style video ad from moji_ad_common_style_8_gdt_layout. It follows the same
 * order as the feed variant: inflate, set adWidth, bind the views, run the parent's showAd check,
 * then update the close button. Unlike the feed variant, it also binds maskView and has no divider
 * lines or container.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjad.view.AdCommonMaskView;
import com.dradenix.mjad.view.AdLastFrameView;
import com.dradenix.mjad.view.AdTagView;
import com.dradenix.tool.DeviceTool;
import com.qq.e.ads.nativ.MediaView;

/**
 * @className AdCommonGDTVideoCreater
 * @Description 广点通视频广告通用样式
 */

public class AdCommonGDTVideoCreater extends AbsAdGDTVideoCreater {

    public AdCommonGDTVideoCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon data, String source) {
        adView = inflateAdView(data, R.layout.moji_ad_common_style_8_gdt_layout);
        // adWidth is the display width less 5dp on each side, for example 1080 - 2 * 15 = 1050 px
        // when 5dp is 15 px.
        adWidth = (int) (DeviceTool.getDisplayWidth() - DeviceTool.getDimension(R.dimen._5dp) * 2.0F);
        // Views are bound before showAd, so that mediaView is present when the parent decides
        // whether to report the ad gone.
        bindViews(adView);
        showAd(data, source);
        AdUtil.updateCloseButton(adData, closeButton);
        return adView;
    }

    protected void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tv_video_title);
        descriptionView = (TextView) v.findViewById(R.id.tv_ad_desc);
        tagView = (AdTagView) v.findViewById(R.id.iv_moji_ad_icon);
        ImageView detailImage = (ImageView) v.findViewById(R.id.iv_detail);
        TextView detailText = (TextView) v.findViewById(R.id.tv_video_detail);
        RelativeLayout detailLayout = (RelativeLayout) v.findViewById(R.id.rl_video_detail);
        // The media view, last-frame overlay and first-frame cover bound here are the views the
        // parent's playback logic works on.
        mediaView = (MediaView) v.findViewById(R.id.gdt_media_view);
        closeButton = (ImageView) v.findViewById(R.id.iv_ad_close);
        // The mask view is bound in this style, while the plain feed style leaves it unbound.
        maskView = (AdCommonMaskView) v.findViewById(R.id.abs_ad_mask_view);
        lastFrameView = (AdLastFrameView) v.findViewById(R.id.ad_lastFrameView);
        firstFrameView = (ImageView) v.findViewById(R.id.ad_firstFrameView);
    }


}
