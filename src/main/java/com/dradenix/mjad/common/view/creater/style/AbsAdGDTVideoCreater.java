/*
 * Drives the playback of a video ad inside an ad view. Subclasses bind mediaView, lastFrameView
 * and firstFrameView before showAd runs. showAd then reports the ad gone unless a media view and
 * ad data of pattern type 2 are present. Network changes, lifecycle controls and play requests all
 * end in pauseVideo, resumeVideo or destroy on adData.gdtDataAd, each behind the same
 * pattern-type-2 check. The static AdUtil.adsEnabled flag is shared by every instance: it is
 * cleared when the network leaves WIFI and set when the user taps continue on lastFrameView. While
 * it is false on a non-wifi connection, a play request shows the warning layer instead of playing.
 * The nested listeners hold a back-reference to a creater and react to video events and start
 * clicks.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.receiver.NetWorkChangeEvent;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.enumdata.GDTVideoControlType;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjad.view.AdLastFrameView;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * @className AbsAdGDTVideoCreater
 * @Description 广点通视频广告
 */

public abstract class AbsAdGDTVideoCreater extends AbsAdStyleViewCreater {
    /**
     * Host view for the video. When it is null, controlVideo does nothing, and controlVideoPlay
     * and showAd report the ad gone to shownListener.
     */
    protected MediaView mediaView;
    /**
     * Overlay that carries the mobile-network warning and the continue-playing callback. It is
     * resized to mediaView's current size each time it is shown.
     */
    protected AdLastFrameView lastFrameView;
    /**
     * Cover image. Off wifi it is shown with the ad image once the video has loaded, and it is
     * hidden as soon as playback starts.
     */
    protected ImageView firstFrameView;

    protected AbsAdGDTVideoCreater(Context context) {
        super(context);
    }

    /**
     * 收到网络变化的事件若是wifi状态则隐藏提示层
     * 若是移动网络则暂停播放并弹出提示
     */
    public void onNetworkChanged(NetWorkChangeEvent event) {
        if (event == null) {
            return;
        }
        if (lastFrameView == null) {
            return;
        }
        if (adData == null || adData.gdtDataAd == null || adData.gdtDataAd.getAdPatternType() != 2) {
            return;
        }
        // On WIFI the overlay is only hidden. Playback is not resumed here and waits for the next
        // controlVideoPlay(true).
        if (DeviceTool.getNetworkType().equals("WIFI")) {
            lastFrameView.setVisibility(View.GONE);
            return;
        }
        // Clearing the shared flag before pausing makes every later controlVideoPlay(true) show
        // the warning until the user confirms.
        AdUtil.adsEnabled = false;
        controlVideoPlay(false);
        // Stops if wifi is still reported, if the warning is already up (so the listener is not
        // attached twice), or if there is no media view to size the overlay from.
        if (DeviceTool.isWifiConnected() || lastFrameView.getNetWarningVisibility() == View.VISIBLE || mediaView == null) {
            return;
        }
        // The overlay takes the media view's current pixel size, for example 1050 x 590, so that
        // it covers the paused video exactly.
        lastFrameView.setLayoutParams(new RelativeLayout.LayoutParams(mediaView.getWidth(), mediaView.getHeight()));
        lastFrameView.setVisibility(View.VISIBLE);
        // The continue callback sets the flag before calling controlVideoPlay(true), so that call
        // passes the non-wifi check and reaches resumeVideo.
        lastFrameView.setGoOnPlayingListener(new AdLastFrameView.IGoOnPlayingVideo() {
            @Override
            public void onGoOnPlaying() {
                AdUtil.adsEnabled = true;
                lastFrameView.setVisibility(View.GONE);
                controlVideoPlay(true);
            }
        });

    }

    /**
     * 控制视频的恢复、暂停和销毁
     *
     * @param type 控制类型
     */
    public void controlVideo(GDTVideoControlType type) {
        // Exceptions from the ad calls are logged and not rethrown, so a lifecycle caller never
        // sees them.
        try {
            if (adData == null) {
                return;
            }
            if (adData.gdtDataAd == null) {
                return;
            }
            if (adData.gdtDataAd.getAdPatternType() != 2) {
                return;
            }
            if (mediaView == null) {
                return;
            }

            MJLogger.log("zdxgdtvideo", " ----  gdtviewcreater --- type-- " + type + " ----   pos--  " + (this.adData == null || adData.position == null ? "" : adData.position));
            // A null type throws NullPointerException at the switch, and the catch below only logs
            // it.
            switch (type) {
                case DESTROY:
                    adData.gdtDataAd.destroy();
                    break;
                case ONPAUSE:
                    adData.gdtDataAd.pauseVideo();
                    break;
                case ONRESUME:
                    adData.gdtDataAd.resumeVideo();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            MJLogger.log("zdxgdtvideo", " ----Exception----gdt control--   " + e.toString());
        }
    }

    /**
     * 控制视频播放或暂停,非wifi且用户未确认播放时显示提示层
     */
    public void controlVideoPlay(final boolean play) {
        try {
            // The work is posted to adView's queue so that the view changes run on its thread. A
            // null adView throws here, and the exception is only logged.
            adView.post(new Runnable() {
                @Override
                public void run() {
                    MJLogger.log("zdxgdtvideo", " videoAdControl   play-- " + play + "      " + (mediaView == null ? "mMediaView==null" : ""));
                    // With no media view and a listener, the ad is reported gone. With no
                    // listener, execution falls through to the data checks.
                    if (mediaView == null && shownListener != null) {
                        shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, null);
                        MJLogger.log("zdxgdtvideo", " videoAdControl   return of mediaview ==null-- " + play + "      " + (mediaView == null ? "mMediaView==null" : ""));
                        return;
                    }
                    if (adData == null || adData.gdtDataAd == null || adData.gdtDataAd.getAdPatternType() != 2) {
                        return;
                    }
                    // A play request off wifi without the user's confirmation shows the warning
                    // overlay and returns with the video still paused. Otherwise both overlays are
                    // hidden and resumeVideo is called.
                    if (play && adData.gdtDataAd.getAdPatternType() == 2) {
                        //非wifi且用户未确定播放
                        if (!DeviceTool.isWifiConnected() && !AdUtil.adsEnabled && lastFrameView != null) {
                            if (mediaView != null) {
                                lastFrameView.setLayoutParams(new RelativeLayout.LayoutParams(mediaView.getWidth(), mediaView.getHeight()));
                            }
                            lastFrameView.setVisibility(View.VISIBLE);
                            // Tapping continue hides the overlay, sets the shared flag and calls
                            // this method again with true, which now passes the check and resumes.
                            lastFrameView.setGoOnPlayingListener(new AdLastFrameView.IGoOnPlayingVideo() {
                                @Override
                                public void onGoOnPlaying() {
                                    lastFrameView.setVisibility(View.GONE);
                                    AdUtil.adsEnabled = true;
                                    controlVideoPlay(true);
                                }
                            });
                            return;
                        }
                        //非wifi且提示层可见时不播放
                        if (!DeviceTool.isWifiConnected() && !AdUtil.adsEnabled && lastFrameView != null) {
                            if (lastFrameView.getNetWarningVisibility() == View.VISIBLE) {
                                return;
                            }
                        } else if (lastFrameView != null) {
                            lastFrameView.setVisibility(View.GONE);
                        }
                        //通过检测则去播放
                        if (lastFrameView != null) {
                            lastFrameView.setVisibility(View.GONE);
                        }
                        // Hides the cover image so that it does not sit over the playing video.
                        if (firstFrameView != null) {
                            firstFrameView.setVisibility(View.GONE);
                        }
                        adData.gdtDataAd.resumeVideo();
                    } else {
                        // A false request pauses whenever the data checks above have passed,
                        // whatever the network state.
                        adData.gdtDataAd.pauseVideo();
                    }
                }
            });
        } catch (Exception e) {
            MJLogger.log("zdxgdtvideo", " ----Exception----gdt videoAdControl--   " + e.toString());
        }
    }

    @Override
    public void showAd(AdCommon data, String source) {
        super.showAd(data, source);
        try {
            MJLogger.log("zdxgdtvideo", " fillData    " + Thread.currentThread().getName() + "    " + data.position + "      " + (mediaView == null ? "mMediaView==null" : ""));
            // If the media view is missing or the data is not a pattern-type-2 ad, the listener
            // gets GONE_WITH_NORMAL with this source. Otherwise nothing more happens here. In this
            // class, startVideo is called only from VideoMediaListener.onVideoLoaded and
            // StartVideoClickListener.
            if (mediaView == null || data == null || data.gdtDataAd == null || adData.gdtDataAd.getAdPatternType() != 2) {
                if (shownListener != null) {
                    shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, source);
                }
                return;
            }
        } catch (Exception e) {
            MJLogger.log("zdxgdtvideo", " ----Exception----gdt fillData--   " + e.toString());
        }
    }

    /**
     * Receives video callbacks for one creater. Its constructor sets nothing, so adData, creater
     * and source must be assigned before events arrive, because onVideoLoaded and onVideoError
     * dereference them directly.
     */
    static class VideoMediaListener implements NativeADMediaListener {
        AdCommon adData;
        AbsAdGDTVideoCreater creater;
        String source;

        VideoMediaListener() {
        }

        public void onVideoInit() {
        }

        public void onVideoLoading() {
        }

        public void onVideoReady() {
            MJLogger.log("zdxgdtvideo", " onVideoReady   duration---      " + Thread.currentThread().getName());
        }

        /**
         * On wifi it hides the cover and starts the video only when isAutoPlay is 1. Off wifi, if
         * the ad has an image URL, the cover shows it through Picasso, with ad_logo on a load
         * error. In any other case the cover is hidden.
         */
        public void onVideoLoaded(int videoDuration) {
            if(DeviceTool.isWifiNetwork()) {
                if(this.creater.firstFrameView != null) {
                    this.creater.firstFrameView.setVisibility(View.GONE);
                }

                if(this.adData.isAutoPlay == 1) {
                    this.adData.gdtDataAd.startVideo();
                }
            } else if(this.adData.gdtDataAd != null && !TextUtils.isEmpty(this.adData.gdtDataAd.getImgUrl())) {
                // The image is loaded only while the cover view's context is still alive, as
                // checked by AdUtil.isViewContextAlive.
                if(AdUtil.isViewContextAlive(this.creater.firstFrameView)) {
                    this.creater.firstFrameView.setVisibility(View.VISIBLE);
                    RequestCreator creator = Picasso.with(this.creater.context).load(this.adData.gdtDataAd.getImgUrl());
                    creator.error(R.drawable.ad_logo);
                    creator.into(this.creater.firstFrameView);
                }
            } else if(this.creater.firstFrameView != null) {
                this.creater.firstFrameView.setVisibility(View.GONE);
            }

        }

        public void onVideoStart() {
            MJLogger.log("zdxgdtvideo", " onVideoStart");
        }

        public void onVideoPause() {
            MJLogger.log("zdxgdtvideo", " onVideoPause");
        }

        public void onVideoResume() {
        }

        public void onVideoStop() {
        }

        public void onVideoCompleted() {
            MJLogger.log("zdxgdtvideo", " onVideoComplete");
        }

        /**
         * It destroys the ad and then looks up mediaView again from adView by gdt_media_view,
         * leaving it null if adView is absent. It then reports the ad gone with the stored source.
         */
        public void onVideoError(AdError error) {
            if(this.creater.adData != null && this.creater.adData.gdtDataAd != null) {
                this.creater.adData.gdtDataAd.destroy();
            }

            this.creater.mediaView = null;
            if(this.creater.adView != null) {
                this.creater.mediaView = (MediaView)this.creater.adView.findViewById(R.id.gdt_media_view);
            }

            if(this.creater.shownListener != null) {
                this.creater.shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, this.source);
            }

            if(error != null && MJLogger.isDebugMode()) {
                MJLogger.log("zdxgdtvideo", " onVideoError  " + error.getErrorCode() + "    " + error.getErrorMsg() + "   --- " + Thread.currentThread().getName() + "    " + this.creater.adData.position);
            }

        }

        public void onVideoClicked() {
        }
    }

    /**
     * Starts the video on click without the network check that controlVideoPlay applies, then
     * hides the cover. creater and its adData.gdtDataAd must be set.
     */
    static class StartVideoClickListener implements View.OnClickListener {
        AbsAdGDTVideoCreater creater;

        StartVideoClickListener() {
        }

        public void onClick(View view) {
            this.creater.adData.gdtDataAd.startVideo();
            if(this.creater.firstFrameView != null) {
                this.creater.firstFrameView.setVisibility(View.GONE);
            }

        }
    }
}
