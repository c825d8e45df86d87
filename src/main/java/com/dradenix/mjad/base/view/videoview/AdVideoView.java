/*
 * Shows a video ad with a title, description, tag, preview image and detail row. bindAd fills
 * these views, picks the video source and sets which controls appear based on the ad's position.
 * Clicks on the empty overlay, the detail row, the preview and the player's detail button all go
 * through handleAdClick to CommonAdControl. While the view is attached, it reacts to network
 * changes. The static AdUtil.adsEnabled flag, shared with controlPlayback, holds playback behind
 * the last-frame overlay's network warning when off WiFi until the user taps continue. The
 * player's state callback times each play run and reports its duration. When playback ends, it
 * either sets up the end frame or pauses a looping ad.
 */
package com.dradenix.mjad.base.view.videoview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.bus.Bus;
import com.dradenix.mjad.R;
import com.dradenix.mjad.base.IResetIntentParams;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AdViewShownListener;
import com.dradenix.mjad.common.receiver.NetWorkChangeEvent;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjad.view.AdLastFrameView;
import com.dradenix.mjad.view.AdTagView;
import com.dradenix.statistics.EVENT_RECEIVER;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import fm.jiecao.jcvideoplayer_lib.FullDetailClickCallBack;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.PreviewViewClickCallBack;
import fm.jiecao.jcvideoplayer_lib.VideoPlayStateChangeCallBack;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IVideoControl declares no methods, so implementing it adds no behaviour.
 */
public class AdVideoView extends LinearLayout implements IVideoControl {
    private View emptyView;
    private View topLine, bottomLine;
    private TextView descText;
    private AdCommon adCommon;
    private JCVideoPlayerStandard videoPlayer;
    private RelativeLayout detailLayout;
    private TextView titleText;
    private TextView detailText;
    private AdTagView adTagView;
    private ImageView detailIcon;
    private LinearLayout videoContainer;
    private ImageView closeButton;
    /**
     * Called from the close button with adKey; when it is null, a close tap does nothing.
     */
    private AdVideoCloseCallBack closeCallBack;
    private AdLastFrameView lastFrameView;

    /**
     * Set by bindAd and handed back to closeCallBack so the caller knows which ad was closed.
     */
    private String adKey;
    /**
     * Passed to CommonAdControl.setClick on every ad click.
     */
    private IResetIntentParams resetIntentParams;
    protected AdViewShownListener shownListener;
    /**
     * Wall-clock millis when the current play run began; 0 means no run is being timed, and it
     * goes back to 0 after each pause or completion.
     */
    private long playStartTime = 0L;
    /**
     * Last state from the player callback, kept so repeated playing reports don't restart the
     * timer.
     */
    private int lastPlayState = 0;

    public AdVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds a fresh CommonAdControl per click. v is the tapped view for the overlay and detail
     * row, and null for the player's preview and detail callbacks. Nothing happens before bindAd
     * has stored an ad.
     */
    private void handleAdClick(final View v) {
        if (videoPlayer != null) {
            if (adCommon != null) {
                CommonAdControl adControl = new CommonAdControl(getContext());
                adControl.setAdInfo(adCommon);
                adControl.setClick(v, resetIntentParams);
            }
        }
    }

    /**
     * Delivered on the main thread while the view is registered with the bus. Off WiFi, a player
     * that doesn't require WiFi and is in state 1, 2 or 3 gets paused, and the overlay gets a
     * continue listener before the method returns. In every other case, the network warning is
     * hidden, and so is the whole overlay unless the end frame is on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventOnNetWorkChange(NetWorkChangeEvent event) {
        MJLogger.debug("zdxnative", "NetChangeReceiver  advideoview---main--thread-:  currentState--" + (event == null));
            if(event==null){
                return;
            }
            String netType = DeviceTool.getNetworkType();
            // Any type string other than "WIFI" is treated as a metered network.
            if (!netType.equals("WIFI")) {
                if (videoPlayer != null && !videoPlayer.getIsNeedWifi() && (videoPlayer.getCurrentState() == 2 || (videoPlayer.getCurrentState() == 3) || (videoPlayer.getCurrentState() == 1))) {
                    // Clearing the shared flag first means any later controlPlayback(true), from
                    // this or another view, stops at the first guard until the user taps continue.
                    AdUtil.adsEnabled = false;
                    controlPlayback(false);
                    //使用非wifi网络时没点击继续播放，就显示继续播放蒙层；
                    if (!AdUtil.adsEnabled && !DeviceTool.isWifiConnected()) {
                        // A listener is only installed when the warning isn't already up, so an
                        // existing warning keeps its state.
                        if (lastFrameView != null && lastFrameView.getNetWarningVisibility() != VISIBLE) {
                            lastFrameView.setVisibility(View.VISIBLE);
                            lastFrameView.setGoOnPlayingListener(new AdLastFrameView.IGoOnPlayingVideo() {
                                @Override
                                public void onGoOnPlaying() {
                                    //点击继续播放
                                    AdUtil.adsEnabled = true;
                                    lastFrameView.setVisibility(GONE);
                                    controlPlayback(true);
                                }
                            });
                        }
                    }
                    return;
                }
            }
            // Reached on WiFi or when the player is not in an active state, so a stale warning is
            // removed.
            if (lastFrameView.getNetWarningVisibility() == View.VISIBLE){
                lastFrameView.setNetWaringVisibility(View.GONE);
            }
            // Hiding the whole overlay only when neither part is visible keeps the end frame on
            // screen after a finished, non-looping ad.
            if (lastFrameView.getNetWarningVisibility() != View.VISIBLE && lastFrameView.getLastFrameViewVisibility() != View.VISIBLE) {
                //网络提示和播放结束都没有显示时候，就隐藏最后一屏
                lastFrameView.setVisibility(View.GONE);
            }
        MJLogger.debug("zdxnative", "NetChangeReceiver  return 3333");


    }

    /**
     * Synchronized because it is reached from the network handler, the state callback and overlay
     * listeners. The function is guarded in order. First, a play request off WiFi without
     * permission only installs the continue listener. Second, a visible warning blocks everything.
     * Only then does the player get toggled or stopped. For example, if isAutoPlay is 0 and play
     * is true, no branch matches, so a non-autoplay ad is never started here.
     */
    public synchronized void controlPlayback(boolean play) {
        if (videoPlayer != null) {
            String netType = DeviceTool.getNetworkType();
            if (play && !netType.equals("WIFI") && !AdUtil.adsEnabled && lastFrameView != null) {
                MJLogger.info("zdxnative", "  advideo 展示网络提示蒙层");
                lastFrameView.setGoOnPlayingListener(new AdLastFrameView.IGoOnPlayingVideo() {
                    @Override
                    public void onGoOnPlaying() {
                        //点击继续播放
                        lastFrameView.setVisibility(GONE);
                        // The flag is set before recursing so the nested call passes the first
                        // guard instead of installing the listener again.
                        AdUtil.adsEnabled = true;
                        controlPlayback(true);

                    }
                });
                MJLogger.info("zdxnative", "  advideo return 2");
                return;
            }
            if (lastFrameView != null && lastFrameView.getNetWarningVisibility() == VISIBLE) {
                //当网络提示烂层出现没点击继续播放时，不能直接点播放按钮;
                MJLogger.info("zdxnative", "  advideo return 2");
                return;
            }
            // Here the warning is known to be hidden, so the overlay is cleared unless it holds
            // the end frame, and resumed video is not covered.
            if(lastFrameView.getNetWarningVisibility() != View.VISIBLE && lastFrameView.getLastFrameViewVisibility() != View.VISIBLE){
                //网络提示和播放结束都没有显示时候，就隐藏最后一屏
                lastFrameView.setVisibility(View.GONE);
            }

            // togglePlay() toggles the player: it starts auto-play ads that are not in state 2, or stops
            // when pausing from state 2. Pausing from state 1 uses stopPlayback() instead; all other
            // combinations do nothing.
            if ((adCommon != null && adCommon.isAutoPlay == 1 && play && videoPlayer.getCurrentState() != 2)
                    || (!play && videoPlayer.getCurrentState() == 2)) {
                videoPlayer.togglePlay();
            } else if (!play && videoPlayer.getCurrentState() == 1) {

                videoPlayer.stopPlayback();
            }
        }
    }

    /**
     * The two-argument constructor delegates here. The layout is inflated into this view before
     * initViews, which looks up the inflated children.
     */
    public AdVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.moji_ad_video_view, this, true);
        initViews();
    }

    /**
     * Protected and called from the constructor, so an override runs before any subclass fields
     * are initialised.
     */
    protected void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_ad_close);
        descText = (TextView) findViewById(R.id.tv_ad_desc);
        detailLayout = (RelativeLayout) findViewById(R.id.rl_video_detail);
        detailText = (TextView) findViewById(R.id.tv_video_detail);
        adTagView = (AdTagView) findViewById(R.id.iv_video_ad_label);
        titleText = (TextView) findViewById(R.id.tv_video_title);
        bottomLine = findViewById(R.id.v_line_bottom);
        topLine = findViewById(R.id.v_line_top);
        detailIcon = (ImageView) findViewById(R.id.iv_detail);
        videoContainer = (LinearLayout) findViewById(R.id.ll_video_view);
        emptyView = findViewById(R.id.empty_view);
        lastFrameView = (AdLastFrameView) findViewById(R.id.ad_lastFrameView);
        // The empty overlay covers the player in feed positions, where bindAd makes it visible,
        // and turns a tap into an ad click.
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAdClick(v);
            }
        });
        videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.jc_video_player_standard);
        videoPlayer.setPreviewClickCallBack(new PreviewViewClickCallBack() {
            @Override
            public void onPreviewClick() {
                handleAdClick(null);
            }
        });
        videoPlayer.setDetailClickCallBack(new FullDetailClickCallBack() {
            @Override
            public void onDetailClick() {
                handleAdClick(null);
            }
        });
        // Pause and completion both end a timed run. For example, if playing starts at 1000 and
        // completion comes at 6000, the duration is 5000. With playValidTime of 3000, the event
        // carries adValidity "1" and validTime 5000.
        videoPlayer.setStateChangeCallBack(new VideoPlayStateChangeCallBack() {
            @Override
            public void onStateChanged(int state) {
                // Only the transition into playing starts timing and hides the overlay.
                if (state == JCVideoPlayer.CURRENT_STATE_PLAYING && lastPlayState != JCVideoPlayer.CURRENT_STATE_PLAYING ){
                    playStartTime = System.currentTimeMillis();
                    lastFrameView.setVisibility(GONE);
                } else if (state == JCVideoPlayer.CURRENT_STATE_PAUSE || state == JCVideoPlayer.CURRENT_STATE_AUTO_COMPLETE) {
                    // A zero start time skips pauses that follow no timed run, such as a second
                    // pause event in a row.
                    if (playStartTime != 0 && adCommon != null) {
                        long duration = System.currentTimeMillis() - playStartTime;
                        try {
                            // The event extends adShowParams. If that string is not valid JSON,
                            // the exception is logged and no duration event is sent.
                            JSONObject json = new JSONObject(adCommon.adShowParams);
                            json.put("adValidity", duration >= adCommon.playValidTime? "1":"0");
                            json.put("validTime", duration);
                            EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_VIDEO_PLAY_DU,
                                    json.toString());
                        } catch (JSONException e) {
                            MJLogger.e("AdVideoView", e);
                        }
                    }
                    MJLogger.info("zdxnative", "  advideo palyStateChange ------  change --- " + state);
                    // When the video ends, a non-repeating ad shows the last-frame overlay, whose click
                    // opens lastFrameClickUrl and logs a position-specific event. A repeating ad
                    // instead pauses behind the network warning when off WiFi and not yet allowed.
                    if (state == JCVideoPlayer.CURRENT_STATE_AUTO_COMPLETE && adCommon != null && adCommon.adVideoExtendInfo != null && lastFrameView != null) {
                        if (!adCommon.adVideoExtendInfo.isRepeat) {
                            MJLogger.info("zdxnative", "  advideo palyStateChange ------  change --- show-- ");

                            // Hides the player's controls so they don't sit under the end frame.
                            videoPlayer.setControlsShown(false);
                            lastFrameView.setLastFrameClickListener(new AdLastFrameView.ILastFrameClick() {
                                @Override
                                public void onLastFrameClick() {
                                    AdUtil.handleAdClickJson(getContext(), adCommon.adVideoExtendInfo.lastFrameClickUrl, adCommon.skipType, adCommon.property_type);
                                    EVENT_TAG eventTag = null;
                                    // Only the two feed-stream positions map to an event tag;
                                    // other positions open the URL without logging a click event.
                                    if (adCommon.position == MojiAdPosition.POS_FEED_STREAM_INFORMATION)
                                        eventTag = EVENT_TAG.NEW_AD_FEED2RECOMMEND_VIDEO_NATIVE_BUTTON_CLICK;
                                    else if (adCommon.position == MojiAdPosition.POS_FEED_STREAM_DETAILS)
                                        eventTag = EVENT_TAG.NEW_AD_FEED2_MESSAGE_VIDEO_NATIVE_BUTTON_CLICK;
                                    if (eventTag != null)
                                        EventManager.getInstance().onEventWithParams(eventTag, String.valueOf(adCommon.id), new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, adCommon.clickStaticsUrl).setNewAdParams(adCommon.adClickParams));
                                }
                            });
                        } else if (!AdUtil.adsEnabled && !DeviceTool.isWifiConnected() && lastFrameView.getNetWarningVisibility() != VISIBLE) {
                            //使用非wifi网络时没点击继续播放，就显示继续播放蒙层；

                            controlPlayback(false);
                            lastFrameView.setGoOnPlayingListener(new AdLastFrameView.IGoOnPlayingVideo() {
                                @Override
                                public void onGoOnPlaying() {
                                    //点击继续播放
                                    AdUtil.adsEnabled = true;
                                    controlPlayback(true);
                                }
                            });


                        }
                    }
                    // Reset so a later pause with no new play run isn't reported again.
                    playStartTime = 0;
                }
                // Updated for every state, including ones neither branch handles, so the next
                // playing report is compared with the true previous state.
                lastPlayState = state;
            }
        });

        // The network handler only pauses players whose getIsNeedWifi is false, which this setting
        // makes true for this player.
        videoPlayer.setNeedWifi(false);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeCallBack != null) {
                    closeCallBack.onVideoClosed(adKey);
                }
            }
        });
        detailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAdClick(v);
            }
        });
    }

    /**
     * Always calls stopPlayback, whatever the state, unlike controlPlayback(false), which depends
     * on the current state.
     */
    public void pausePlayback() {
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
        }
    }

    public void setGrayStyle() {
        descText.setTextColor(Color.parseColor("#1a1a1a"));
        titleText.setTextColor(Color.parseColor("#551a1a1a"));
        detailText.setTextColor(Color.parseColor("#551a1a1a"));
        bottomLine.setVisibility(VISIBLE);
        detailIcon.setImageResource(R.drawable.ad_video_detail_gray);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering only while attached limits network events to views on screen. The matching
        // unregister on detach stops the bus from keeping a removed view.
        Bus.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Bus.getInstance().unregister(this);
    }

    /**
     * Ad and key are stored before any check, so the close button reports the new key even when
     * binding stops early. A null ad reports the view as gone. A missing video info or image URL
     * returns silently, leaving earlier texts in place.
     */
    public void bindAd(AdCommon adCommon, String adKey) {
        this.adCommon = adCommon;
        this.adKey = adKey;
        if (adCommon == null || videoPlayer == null) {
            if (shownListener != null) shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, null);
            return;
        }
        if (adCommon.videoInfo == null || TextUtils.isEmpty(adCommon.videoInfo.imageUrl)) {
            return;
        }
        // The four feed and article positions hide the close button. The two feed-stream ones,
        // like the middle-article and front-page-bottom positions below, also show the click
        // overlay and strip the player's own buttons.
        if (adCommon.position == MojiAdPosition.POS_FEED_STREAM_INFORMATION || adCommon.position == MojiAdPosition.POS_FEED_STREAM_DETAILS || adCommon.position == MojiAdPosition.POS_FEED_ARTICLE_STREAM || adCommon.position == MojiAdPosition.POS_INDEX_ARTICLE_RECOMMENDATION) {
            closeButton.setVisibility(View.GONE);
            if (adCommon.position == MojiAdPosition.POS_FEED_STREAM_INFORMATION || adCommon.position == MojiAdPosition.POS_FEED_STREAM_DETAILS) {
                emptyView.setVisibility(View.VISIBLE);
                lastFrameView.setNetWaringVisibility(GONE);
                videoPlayer.setVolumeButtonShown(false);
                videoPlayer.setFullscreenButtonShown(false);
                videoPlayer.setTitleShown(false);
                videoPlayer.setDetailButtonShown(false);
            }
        } else {
            closeButton.setVisibility(View.VISIBLE);
            if (adCommon.position == MojiAdPosition.POS_TIME_SCENE_BANNER_BOTTOM || adCommon.position == MojiAdPosition.POS_TIME_VIEW_COMMENTS_LIST || adCommon.position == MojiAdPosition.POS_THEMATIC_COMMENT_BANNER || adCommon.position == MojiAdPosition.POS_FEED_STREAM_MIDDLE_ARTICLE) {
                // The white icon is set first, then AdUtil.updateCloseButton gets the ad to adjust
                // the button.
                closeButton.setImageResource(R.drawable.icon_ad_close_white);
                AdUtil.updateCloseButton(adCommon, closeButton);
            }

            if (adCommon.position == MojiAdPosition.POS_FEED_STREAM_MIDDLE_ARTICLE
                    || adCommon.position == MojiAdPosition.POS_WEATHER_FRONT_PAGE_BOTTOM) {
                emptyView.setVisibility(View.VISIBLE);
                lastFrameView.setNetWaringVisibility(GONE);
                videoPlayer.setVolumeButtonShown(false);
                videoPlayer.setFullscreenButtonShown(false);
                videoPlayer.setTitleShown(false);
                videoPlayer.setDetailButtonShown(false);
            }
        }

        if (adTagView != null) {
            adTagView.setAdCommon(adCommon);
            adTagView.refresh();
        }

        detailLayout.setVisibility(VISIBLE);
        if (lastFrameView != null && adCommon.adVideoExtendInfo != null) {
            lastFrameView.setData(adCommon.adVideoExtendInfo);
        }
        if (adCommon.adVideoExtendInfo != null) {
            // Looping mirrors isRepeat, which the completion handler also reads to choose between
            // the end frame and the pause path.
            videoPlayer.setLoop(adCommon.adVideoExtendInfo.isRepeat);
        }

        if (!TextUtils.isEmpty(adCommon.videoDetail)) {
            // The label keeps only the first four characters, so "Download" shows as "Down". The
            // player still gets the full text below.
            if (adCommon.videoDetail.length() > 4) {
                String detailShort = adCommon.videoDetail.substring(0, 4);
                detailText.setText(detailShort);
            } else {
                detailText.setText(adCommon.videoDetail);
            }
        } else {
            detailText.setText(R.string.ad_detail_txt);
        }
        if (!TextUtils.isEmpty(adCommon.title)) {
            titleText.setText(adCommon.title);
        }


        // videoInfo.imageUrl is the default source. A local videoFilePath replaces it only when
        // the file exists on disk, and the player is then told the source is local.
        String url = adCommon.videoInfo.imageUrl;
        if (!TextUtils.isEmpty(adCommon.videoFilePath) && new File(adCommon.videoFilePath).exists()) {
            url = adCommon.videoFilePath;
            videoPlayer.setLocalFile(true);
        }
        videoPlayer.setUp(url, 1, adCommon.videoLength + "");
        String previewUrl = "";
        // Feed and article positions take the first non-empty URL from imageInfos, falling back to
        // imageInfo when the list is null or empty. If the list holds only empty URLs, previewUrl
        // stays "".
        if (adCommon.position == MojiAdPosition.POS_FEED_STREAM_DETAILS || adCommon.position == MojiAdPosition.POS_FEED_STREAM_INFORMATION || adCommon.position == MojiAdPosition.POS_INDEX_ARTICLE_RECOMMENDATION || adCommon.position == MojiAdPosition.POS_FEED_ARTICLE_STREAM) {
            if (adCommon.imageInfos != null && adCommon.imageInfos.size() > 0) {
                for (AdImageInfo info : adCommon.imageInfos) {
                    if (!TextUtils.isEmpty(info.imageUrl)) {
                        previewUrl = info.imageUrl;
                        break;
                    }
                }
            } else {
                previewUrl = adCommon.imageInfo != null ? adCommon.imageInfo.imageUrl : "";
            }
        } else {
            previewUrl = adCommon.imageInfo != null ? adCommon.imageInfo.imageUrl : "";
        }
        videoPlayer.setAutoRotate(adCommon.isAutoRotate);
        videoPlayer.setPreviewImage(previewUrl);
        if (!TextUtils.isEmpty(adCommon.videoDetail)) {
            videoPlayer.setDetailText(adCommon.videoDetail);
        }
        // The description fills both the player title and the text below it.
        videoPlayer.setTitle(adCommon.description);
        descText.setText(adCommon.description);
    }

    public void hideLines() {
        bottomLine.setVisibility(GONE);
        topLine.setVisibility(GONE);
    }


    /**
     * New params replace the container's existing ones, so any other layout settings on it are
     * dropped.
     */
    public void setLayoutMargins(int leftMargin, int rightMargin) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(leftMargin, 0, rightMargin, 0);
        videoContainer.setLayoutParams(lp);
    }

    public void showBottomLine() {
        topLine.setVisibility(GONE);
        bottomLine.setBackgroundColor(Color.parseColor("#19ffffff"));
        bottomLine.setVisibility(VISIBLE);
    }


    public void setIResetIntentParams(IResetIntentParams resetIntentParams) {
        this.resetIntentParams = resetIntentParams;

    }

    public void setOnAdViewVisiblelistener(AdViewShownListener listener) {
        this.shownListener = listener;
    }


    public void setVideoCloseCallBack(AdVideoCloseCallBack callBack) {
        this.closeCallBack = callBack;
    }

    /**
     * Existing params keep all their other fields and only take the width and height. The passed
     * object is installed only on a child that has none, and can then be shared by up to three
     * children.
     */
    public void setVideoLayoutParams(RelativeLayout.LayoutParams params) {
        if (videoPlayer != null && videoPlayer.getLayoutParams() != null) {
            videoPlayer.getLayoutParams().width = params.width;
            videoPlayer.getLayoutParams().height = params.height;
        } else {
            videoPlayer.setLayoutParams(params);
        }
        if (emptyView != null && emptyView.getLayoutParams() != null) {
            emptyView.getLayoutParams().width = params.width;
            emptyView.getLayoutParams().height = params.height;
        } else {
            emptyView.setLayoutParams(params);
        }
        if (lastFrameView != null && lastFrameView.getLayoutParams() != null) {
            lastFrameView.getLayoutParams().width = params.width;
            lastFrameView.getLayoutParams().height = params.height;
        } else {
            lastFrameView.setLayoutParams(params);
        }
    }

    public void showTopLine() {
        topLine.setVisibility(VISIBLE);
        bottomLine.setVisibility(GONE);
    }

    /**
     * Receives the adKey given to bindAd.
     */
    public interface AdVideoCloseCallBack {
        void onVideoClosed(String key);
    }
}
