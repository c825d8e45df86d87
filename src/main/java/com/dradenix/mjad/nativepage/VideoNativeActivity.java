/*
 * Shows a native landing page for a two-card ad: the first card plays as video in an AdVideoPlayer
 * with an AdLastFrameView overlay, and the second loads as a web page in a BridgeWebView.
 * setupRecyclerView builds the layout, sorts the cards, configures the player and web view, and
 * sends exposure events. Network changes arrive through the Bus, which createAdapter registers and
 * onDestroy unregisters. Playback on mobile data depends on the static AdUtil.mobileNetPlayAllowed
 * flag. The overlay's go-on-playing listener sets that flag back to true. If the card list does
 * not hold exactly two entries, the page closes itself.
 */
package com.dradenix.mjad.nativepage;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradenix.bus.Bus;
import com.dradenix.circleprogress.HorizontalProgress;
import com.dradenix.mjad.R;
import com.dradenix.mjad.base.AbsAdDataControl;
import com.dradenix.mjad.base.AdClickDataControl;
import com.dradenix.mjad.base.data.AdVideoPlayerParam;
import com.dradenix.mjad.base.view.videoview.AdVideoPlayer;
import com.dradenix.mjad.common.receiver.NetWorkChangeEvent;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjad.view.AdLastFrameView;
import com.dradenix.statistics.EVENT_RECEIVER;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.JsInterface;
import com.dradenix.webview.bridge.BridgeWebView;
import com.dradenix.webview.bridge.DefaultHandler;
import com.dradenix.webview.util.MJDownLoad;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoNativeActivity extends AbsNativeActivity {
    private AdVideoPlayer videoPlayer;
    private HorizontalProgress progressBar;
    private BridgeWebView webView;
    private JsInterface jsInterface;
    /**
     * Built when the field is initialised, using this activity. Only its download listener is
     * used, attached to the web view during setup.
     */
    private MJDownLoad downloader = new MJDownLoad(this);
    /**
     * Overlay laid over the video. It holds both a last-frame click area and a network warning,
     * whose visibilities are read separately. Setup gives it the same layout params as the video
     * so the two cover the same area.
     */
    private AdLastFrameView lastFrameView;
    /**
     * Set to this at the start of setupRecyclerView so the anonymous callbacks can pass it to
     * click handling and data-control code.
     */
    private Context context;

    /**
     * Runs on the main thread because it changes view visibility and player state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventOnNetWorkChange(NetWorkChangeEvent event) {
        MJLogger.debug("zdxnative", "NetChangeReceiver  VideoNativeActivity" + "---main--thread-:  currentState--");
        if (event != null && videoPlayer != null) {
            // Pauses only when the network type is not "WIFI", getIsNeedWifi is false, and the
            // player reports state 1, 2 or 3. Any other combination takes the else branch.
            if (!DeviceTool.getNetworkType().equals("WIFI") && videoPlayer != null && !videoPlayer.getIsNeedWifi() && (videoPlayer.getCurrentState() == 2 || videoPlayer.getCurrentState() == 3 || videoPlayer.getCurrentState() == 1)) {
                // The flag is static and shared, so clearing it means the user must confirm mobile
                // playback again.
                AdUtil.mobileNetPlayAllowed = false;
                videoPlayer.updatePlayState(false);
                // The flag was just cleared, so this check effectively depends only on
                // isWifiConnected.
                if (!AdUtil.mobileNetPlayAllowed && !DeviceTool.isWifiConnected()) {
                    // Skipping the case where the warning is already visible avoids installing the
                    // listener again on each repeated network event.
                    if (lastFrameView != null && lastFrameView.getNetWarningVisibility() != View.VISIBLE) {
                        lastFrameView.setVisibility(View.VISIBLE);
                        // Continuing hides the overlay, allows mobile playback again for every
                        // reader of the flag, and resumes the player.
                        lastFrameView.setGoOnPlayingListener(new AdLastFrameView.IGoOnPlayingVideo() {
                            @Override
                            public void onGoOnPlaying() {
                                lastFrameView.setVisibility(View.GONE);
                                AdUtil.mobileNetPlayAllowed = true;
                                videoPlayer.updatePlayState(true);
                            }
                        });
                    }
                }
            } else {
                // The warning is hidden first so that the next check only keeps the overlay when
                // its last-frame part is still showing.
                if (lastFrameView.getNetWarningVisibility() == View.VISIBLE) {
                    lastFrameView.setNetWaringVisibility(View.GONE);
                }

                if (lastFrameView.getNetWarningVisibility() != View.VISIBLE && lastFrameView.getLastFrameViewVisibility() != View.VISIBLE) {
                    lastFrameView.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Used here only as the hook that registers for network events. The registration is paired
     * with the unregister in onDestroy.
     */
    @Override
    void createAdapter() {
        Bus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.getInstance().unregister(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        JCVideoPlayer.goOnPlayOnResume();
    }


    /**
     * Pauses the player whenever one exists, calling updatePlayState(false) whatever hasPause is.
     */
    @Override
    void onPageResumed(boolean hasPause) {
        if (videoPlayer != null) {
            videoPlayer.updatePlayState(false);
        }
    }

    //webview/video
    @Override
    void setupRecyclerView(View view) {
        context = this;
        RelativeLayout rl_viewstub = (RelativeLayout) view.findViewById(R.id.rl_viewstub);
        View videoView = LayoutInflater.from(this).inflate(R.layout.layout_native_video, null);
        // Clearing the stub first stops a second call from stacking another video layout on top of
        // the first.
        rl_viewstub.removeAllViews();
        rl_viewstub.addView(videoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        videoPlayer = (AdVideoPlayer) videoView.findViewById(R.id.ad_nativeVideoView);
        videoPlayer.setIAdVideoCustomCallback(new AdVideoPlayer.IAdVideoCustomCallback() {
            @Override
            public void onVolumeClick(boolean isMute) {
                MJLogger.info("zdxnative", " -----  volumeClickCallBack 111 --- " + isMute);
            }

            @Override
            public void onPlayTimeReport(long duration, int currentProgress) {

            }

            @Override
            public void onDetailClick(String detailClickJson, View clickView) {

            }

            // Turning cycle play off shows the last-frame overlay and hides the player controls.
            // Turning it on re-applies the mobile-data pause when it has not been allowed and no
            // warning is showing.
            @Override
            public void onCyclePlayChanged(boolean isCyclePlay) {
                if (lastFrameView != null && !isCyclePlay) {
                    lastFrameView.setVisibility(View.VISIBLE);
                    videoPlayer.setControlsShown(false);
                    lastFrameView.setLastFrameClickListener(new AdLastFrameView.ILastFrameClick() {
                        @Override
                        public void onLastFrameClick() {
                            // Re-checks that the first card is a type 3 card with extend info
                            // before using its lastFrameClickUrl. The click does nothing for any
                            // other card list.
                            if (adCards != null && adCards.size() == 2 && adCards.get(0) != null && adCards.get(0).type == 3 && adCards.get(0).adVideoExtendInfo != null) {
                                if (!TextUtils.isEmpty(adCards.get(0).adVideoExtendInfo.lastFrameClickUrl)) {
                                    AdUtil.handleAdClickJson(context, adCards.get(0).adVideoExtendInfo.lastFrameClickUrl, adCards.get(0).skipType, adCards.get(0).property_type);
                                    EVENT_TAG eventTag;
                                    // Position 4004 maps to the recommend button-click tag and
                                    // 4007 to the message tag. Any other position opens the link
                                    // but records no event.
                                    if (adPosition != -1) {
                                        if (adPosition == 4004) {
                                            eventTag = EVENT_TAG.NEW_AD_FEED2RECOMMEND_VIDEO_NATIVE_BUTTON_CLICK;
                                        } else if (adPosition == 4007) {
                                            eventTag = EVENT_TAG.NEW_AD_FEED2_MESSAGE_VIDEO_NATIVE_BUTTON_CLICK;
                                        } else {
                                            eventTag = null;
                                        }
                                        if (eventTag != null) {
                                            EventManager.getInstance().onEventWithParams(eventTag, String.valueOf(adId), new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, adCards.get(0).clickStaticsUrl).setNewAdParams(adCards.get(0).clickParams));
                                        }

                                    }
                                }
                            }
                        }
                    });
                } else if (lastFrameView != null && videoPlayer != null && !AdUtil.mobileNetPlayAllowed && !DeviceTool.isWifiConnected() && lastFrameView.getNetWarningVisibility() != View.VISIBLE) {
                    videoPlayer.updatePlayState(false);
                    // Unlike the listener set in the network handler, this one resumes playback
                    // without hiding the overlay.
                    lastFrameView.setGoOnPlayingListener(new AdLastFrameView.IGoOnPlayingVideo() {
                        @Override
                        public void onGoOnPlaying() {
                            AdUtil.mobileNetPlayAllowed = true;
                            videoPlayer.updatePlayState(true);
                        }
                    });
                }
            }

            @Override
            public boolean shouldInterceptPlay() {
                // True only when the overlay exists and its network warning is not currently
                // visible.
                return lastFrameView != null && lastFrameView.getNetWarningVisibility() != View.VISIBLE;
            }

            @Override
            public void onPlayIntercepted() {
                if (videoPlayer != null) {
                    videoPlayer.updatePlayState(false);
                }
                // This listener hides the overlay before resuming, so a later confirmation clears
                // the screen.
                lastFrameView.setGoOnPlayingListener(new AdLastFrameView.IGoOnPlayingVideo() {
                    @Override
                    public void onGoOnPlaying() {
                        AdUtil.mobileNetPlayAllowed = true;
                        lastFrameView.setVisibility(View.GONE);
                        if (videoPlayer != null) {
                            videoPlayer.updatePlayState(true);
                        }
                    }
                });

            }
        });
        webView = videoView.findViewById(R.id.ad_bridgeWebView);
        lastFrameView = videoView.findViewById(R.id.ad_lastFrameView);
        // Looked up on the activity's own layout, not in videoView, using IDs from the webview
        // module's resources.
        progressBar = (HorizontalProgress) findViewById(com.dradenix.webview.R.id.progressBar_webView);
        progressBar.setBackgroundColor(Utils.getColor(com.dradenix.webview.R.color.progress_bk));
        progressBar.setProgressColor(Utils.getColor(com.dradenix.webview.R.color.progress_bk_progress));
        LinearLayout ll_title = (LinearLayout) findViewById(com.dradenix.webview.R.id.ll_title);
        jsInterface = new JsInterface();
        // Page scripts reach jsInterface through the global name "Android".
        webView.addJavascriptInterface(jsInterface, "Android");
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setDefaultHandler(new DefaultHandler());
        webView.setDownloadListener(downloader.getDownloadListener());
        // Exactly two cards are required. Any other count, or null, falls to the else branch,
        // which closes the page.
        if (adCards != null && adCards.size() == 2) {
            // Sorting runs before any indexed access, so get(0) and get(1) follow the order
            // sortByIndex sets.
            sortByIndex(adCards);
            // The video branch runs only for a type 3 card whose video_url has a non-empty
            // imageUrl.
            if (adCards.get(0) != null && adCards.get(0).type == 3 && adCards.get(0).video_url != null && !TextUtils.isEmpty(adCards.get(0).video_url.imageUrl)) {
                // Any exception during player setup is caught and ignored. The exposure event
                // below is still sent.
                try {
                    videoPlayer.setMuted(false);
                    videoPlayer.setAdVideoPlayerParam(new AdVideoPlayerParam(adCards.get(0)));
                    // The height is 0.5625 of the screen width. For example, a width of 1080 gives
                    // 607.5, which the int cast truncates to 607. The same params size the
                    // overlay.
                    RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(DeviceTool.getScreenWidth(), (int) (DeviceTool.getScreenWidth() * 0.5625F));
                    videoPlayer.setVideoLayoutParams(videoLayoutParams);
                    lastFrameView.setData(adCards.get(0).adVideoExtendInfo);
                    lastFrameView.setLayoutParams(videoLayoutParams);
                } catch (Exception e) {

                }
                // A position of -1 skips exposure reporting. Only 4004 and 4007 map to a show tag
                // through AdClickDataControl, so other positions send nothing.
                if (adPosition != -1) {
                    MJLogger.info("zdxnative", "  eeee  mojiRecordData!=null 视频曝光展示 --- " + adPosition);
                    AbsAdDataControl adDataControl = new AdClickDataControl(context);
                    EVENT_TAG showEventTag = null;
                    if (adPosition == 4004) {
                        showEventTag = adDataControl.getShowTagFromPos(MojiAdPosition.POS_FEED_STREAM_INFORMATION);
                    } else if (adPosition == 4007) {
                        showEventTag = adDataControl.getShowTagFromPos(MojiAdPosition.POS_FEED_STREAM_DETAILS);
                    }
                    if (showEventTag != null) {
                        EventManager.getInstance().onEventWithParams(showEventTag, String.valueOf(adId), new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, adCards.get(0).showStaticsUrl).setNewAdParams(adCards.get(0).showParams));
                    }
                }
            }
            // The web branch needs a type 6 card whose clickUrl starts with "http", which also
            // matches "https".
            if (adCards.get(1) != null && adCards.get(1).type == 6 && adCards.get(1).clickUrl != null && adCards.get(1).clickUrl.startsWith("http")) {
                webView.loadUrl(adCards.get(1).clickUrl);
                // Same mapping from position to show tag as the video branch, but it reports the
                // second card's show URL and params.
                if (adPosition != -1) {
                    MJLogger.info("zdxnative", "  eeee  mojiRecordData!=null webview 曝光展示 --- " + adPosition);
                    AbsAdDataControl adDataControl = new AdClickDataControl(context);
                    EVENT_TAG showEventTag = null;
                    if (adPosition == 4004) {
                        showEventTag = adDataControl.getShowTagFromPos(MojiAdPosition.POS_FEED_STREAM_INFORMATION);
                    } else if (adPosition == 4007) {
                        showEventTag = adDataControl.getShowTagFromPos(MojiAdPosition.POS_FEED_STREAM_DETAILS);
                    }
                    if (showEventTag != null) {
                        EventManager.getInstance().onEventWithParams(showEventTag, String.valueOf(adId), new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, adCards.get(1).showStaticsUrl).setNewAdParams(adCards.get(1).showParams));
                    }
                }
            }

            // Sent for every two-card list, even when neither the video branch nor the web branch
            // ran.
            EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_NATIVE_LANDPAGE_SHOW, String.valueOf(adId));
        } else {
            MJLogger.info("zdxnative", " ---native 页面获取数组参数失败");
            closePage();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every navigation itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // 更新进度条
            progressBar.setProgress(newProgress);
            // Once the page reaches 100 the bar is hidden, and nothing in this class shows it
            // again.
            if (newProgress == 100) {
                // 网页加载完成
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Denies geolocation to every origin. With retain set to false, the prompt comes back
            // on the next request.
            callback.invoke(origin, false, false);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return true;
        }

    }

}
