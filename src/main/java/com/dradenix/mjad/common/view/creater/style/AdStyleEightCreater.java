/*
 * Builds the eighth ad style around a video view, with a cover image and a mask. It also offers
 * pause and mute control for that video. createView inflates the layout, binds the three views,
 * then calls showAd. No close button is handled in this style.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.view.videoview.AdVideoView;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdVideoViewCreater;
import com.dradenix.mjad.view.AdCommonMaskView;

/**
 * 八号广告 视频
 */
public class AdStyleEightCreater extends AbsAdVideoViewCreater {

    public AdStyleEightCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon mAdCommon, String viewType) {
        adView = inflateAdView(mAdCommon, R.layout.moji_ad_style_eight);
        initEightViews(adView);
        showAd(mAdCommon, viewType);
        return adView;
    }

    /**
     * Does nothing while videoView is null, for example before createView has bound it.
     */
    public void pause() {
        if (videoView != null) {
            videoView.pausePlayback();
        }
    }

    /**
     * Passes mute straight to controlPlayback. Like pause, it is a no-op until a video view is
     * bound.
     */
    public void setMuted(boolean mute) {
        if (videoView != null) {
            videoView.controlPlayback(mute);
        }
    }

    protected void initEightViews(View view) {
        videoView = (AdVideoView) view.findViewById(R.id.video_ad_view);
        maskView = (AdCommonMaskView) view.findViewById(R.id.abs_ad_mask_view);
        coverView = (ImageView) view.findViewById(R.id.v_bg);
    }
}
