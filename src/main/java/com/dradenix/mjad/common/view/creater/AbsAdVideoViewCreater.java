/*
 * Adds a video player to the styled ad creator: showAd runs the parent bind first and then
 * bindVideo, which sizes, styles and binds the AdVideoView for the same data. Only data with
 * videoType 1, adStyle 8 and video info reaches the player; otherwise, or when the computed size
 * is not positive, the shown listener gets onAdViewGone and nothing is bound. The player's own
 * close callback reuses handleClose, so the VIP mask can still appear. closeAd pauses playback
 * before the parent's close steps, and the reset-intent params and shown listener are passed on to
 * the player whenever it exists.
 */
package com.dradenix.mjad.common.view.creater;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.IResetIntentParams;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.view.videoview.AdVideoView;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AdViewShownListener;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.tool.DeviceTool;

public abstract class AbsAdVideoViewCreater extends AbsAdStyleViewCreater implements AdVideoView.AdVideoCloseCallBack {

    protected AdVideoView videoView;
    protected ImageView coverView;
    /**
     * Data from the last bindVideo call, stored even when the video is not bound; onVideoClosed
     * reads it.
     */
    protected AdCommon videoData;

    public AbsAdVideoViewCreater(Context context) {
        super(context);
    }

    @Override
    public void onVideoClosed(String removeType) {
        // Ignores a close before any video data has been bound.
        if (videoData == null) {
            return;
        }
        handleClose(videoData, removeType);
    }

    @Override
    protected void closeAd(AdCommon adCommon, String removeType) {
        // Playback is paused before the parent's close steps notify listeners.
        if (videoView != null) {
            //关闭广告时暂停播放
            videoView.pausePlayback();
        }
        super.closeAd(adCommon, removeType);
    }

    @Override
    public void showAd(AdCommon adCommon, String removeType) {
        // The parent bind runs first so adData and the close button are set up before the video is
        // sized.
        super.showAd(adCommon, removeType);
        bindVideo(adCommon, removeType);
    }

    protected void bindVideo(final AdCommon adCommon, String removeType) {
        videoData = adCommon;
        boolean canRefresh = videoView != null && adCommon != null && adCommon.videoType == 1 && adCommon.adStyle == 8 && adCommon.videoInfo != null;
        if (!canRefresh) {
            if (shownListener != null) {
                shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, removeType);
            }
            return;
        }
        videoView.setVideoCloseCallBack(this);
        float ratio;
        AdImageInfo videoInfo = adCommon.videoInfo;
        // The cast applies to height before the division, so this is float division, for example
        // 720/1280 = 0.5625; a width of 0 gives infinity or NaN, which becomes 0.
        ratio = (float) videoInfo.height / videoInfo.width;
        if (Float.isNaN(ratio) || Float.isInfinite(ratio)) {
            ratio = 0;
        }
        // 默认尺寸：屏幕宽度减去两侧 10dp 边距
        float expectWidth = DeviceTool.getDisplayWidth() - getDimension(R.dimen._10dp) * 2;
        // For example, a 1080px screen with 10dp = 30px gives a width of 1020 and a height of 1020
        // * 0.5625 = 573.75, truncated to 573.
        float expectHeight = expectWidth * ratio;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) expectWidth, (int) expectHeight);
        int dp10 = (int) getDimension(R.dimen._10dp);
        // Taken from the default size before the switch; positions that change the width later do
        // not update it.
        videoHeight = (int) expectHeight;

        // A zero ratio or a non-positive width ends here with onAdViewGone, and the view is not
        // bound.
        if (expectWidth <= 0 || expectHeight <= 0) {
            if (shownListener != null) {
                shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, removeType);
            }
            return;
        }
        // Each case sets the background, and some replace params and dp10 with their own width and
        // margin.
        switch (adCommon.position) {
            case POS_FEED_STREAM_INFORMATION:
                videoView.setBackgroundColor(Color.WHITE);
                videoView.setGrayStyle();
                break;
            case POS_INDEX_ARTICLE_UPPER_BANNER:
                videoView.setBackgroundColor(getColor(R.color.black_10p));
                break;
            case POS_WEATHER_FRONT_PAGE_MIDDLE:
            case POS_WEATHER_FRONT_PAGE_BOTTOM: {
                videoView.setBackgroundColor(getColor(R.color.black_20p));
                // Weather positions use a 5dp margin on each side, for example 1080 - 2 * 15 =
                // 1050 wide.
                expectWidth = DeviceTool.getDisplayWidth() - getDimension(R.dimen._5dp) * 2;
                expectHeight = expectWidth * ratio;
                params = new RelativeLayout.LayoutParams((int) expectWidth, (int) expectHeight);
                dp10 = (int) getDimension(R.dimen._5dp);
            }
            break;
            case POS_INDEX_ARTICLE_RECOMMENDATION:
                videoView.setBackgroundColor(getColor(R.color.black_20p));
                videoView.showBottomLine();
                videoView.setBackgroundColor(getColor(R.color.black_10p));
                break;
            case POS_LOWER_DAILY_DETAILS:
                videoView.setBackgroundResource(R.drawable.daily_detail_item_bg);
                break;
            case POS_FEED_ARTICLE_STREAM:
                videoView.setBackgroundColor(Color.WHITE);
                videoView.setGrayStyle();
                videoView.showTopLine();
                break;
            case POS_FEED_STREAM_DETAILS:
                videoView.setBackgroundColor(Color.WHITE);
                videoView.setGrayStyle();
                break;
            case POS_TIME_SCENE_BANNER_BOTTOM:
            case POS_TIME_VIEW_COMMENTS_LIST:
            case POS_THEMATIC_COMMENT_BANNER:
            case POS_FEED_STREAM_MIDDLE_ARTICLE: {
                videoView.setBackgroundColor(Color.WHITE);
                videoView.setGrayStyle();
                // coverView is used without a null check, so it must be set for these four
                // positions.
                coverView.setVisibility(View.VISIBLE);
                videoView.hideLines();
                float margin = getDimension(R.dimen.moji_article_ad_margin_left);
                // 场景页 广告 大图
                if (adCommon.position == MojiAdPosition.POS_TIME_SCENE_BANNER_BOTTOM) {
                    margin = getDimension(R.dimen.moji_article_ad_margin_left);
                    // The scene banner uses only the article margin on each side.
                    expectWidth = DeviceTool.getDisplayWidth() - margin * 2;
                    expectHeight = expectWidth * ratio;
                    params = new RelativeLayout.LayoutParams((int) expectWidth, (int) expectHeight);
                    dp10 = (int) margin;
                    videoView.hideLines();
                } else {//文章详情页和资讯封面卡片里面在文章中的小视频广告
                    // The other three positions subtract the margin plus 5dp on each side, then
                    // add 5dp padding inside the player.
                    expectWidth = DeviceTool.getDisplayWidth() - (getDimension(R.dimen._5dp) + margin) * 2;
                    expectHeight = expectWidth * ratio;
                    params = new RelativeLayout.LayoutParams((int) expectWidth, (int) expectHeight);
                    dp10 = (int) margin;
                    int padding = (int) getDimension(R.dimen._5dp);
                    videoView.setPadding(padding, padding, padding, padding);
                }
            }
            break;
            default: {
                videoView.setBackgroundColor(getColor(R.color.black_20p));
                break;
            }

        }
        //设置视频View的左右边距，方便跟图片一起对齐
        videoView.setLayoutMargins(dp10, dp10);
        // Margins and size are applied before the player binds the data.
        videoView.setVideoLayoutParams(params);
        videoView.bindAd(adCommon, removeType);
        // 绑定resetIntentParams
        videoView.setIResetIntentParams(resetIntentParams);
        // 绑定结束后通知广告可见
        if (shownListener != null) {
            // Visibility is reported only after a complete bind; every earlier return reports
            // onAdViewGone instead.
            shownListener.onAdViewVisible(this);
        }
    }

    @Override
    public void setResetIntentParams(IResetIntentParams params) {
        super.setResetIntentParams(params);
        // If the player is created later, bindVideo still passes it the stored params on the next
        // bind.
        if (videoView != null) {
            videoView.setIResetIntentParams(params);
        }
    }

    @Override
    public void setShownListener(AdViewShownListener listener) {
        super.setShownListener(listener);
        // The listener is kept in the parent field as well, so bindVideo can report gone or
        // visible even when no player exists.
        if (videoView != null) {
            videoView.setOnAdViewVisiblelistener(listener);
        }
    }
}
