/*
 * Shows a feed video in a WebView above a RecyclerView of details, similar recommendations and
 * comments. initData calls loadContent, which requests the feed details over HTTP to fill the
 * adapter and at once loads feedUrl into the WebView if autoLoadVideo allows. On a connected
 * non-Wi-Fi network the no-Wi-Fi tip holds the video back until its play button is tapped.
 * NetChangeReceiver pauses a loaded video when the connection leaves Wi-Fi, and the shared
 * videoPaused flag then makes that play button resume the WebView instead of reloading it. Tapping
 * a similar item swaps feedUrl, feedId and the video size, rebuilds the WebView and loads again.
 */
package com.dradenix.mjweather.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dradenix.http.fdsapi.FeedCommentAddRequest;
import com.dradenix.http.fdsapi.FeedCommentDelRequest;
import com.dradenix.http.fdsapi.FeedCommentListRequest;
import com.dradenix.http.fdsapi.FeedDetailRequest;
import com.dradenix.http.fdsapi.FeedPraiseRequest;
import com.dradenix.http.fdsapi.entity.FeedDetails;
import com.dradenix.http.fdsapi.entity.FeedExpand;
import com.dradenix.http.fdsapi.entity.SimilarRecommendList;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.mjweather.feed.adapter.AbsDetailAdapter;
import com.dradenix.mjweather.feed.adapter.VideoAdapter;
import com.dradenix.mjweather.ipc.view.ScrollMakerLinearLayout;
import com.dradenix.praise.PraiseView;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.router.annotation.Router;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.datause.WebViewDataUsageHelper;
import com.dradenix.webview.umeng.UMHybrid;
import com.dradenix.webview.webview.VideoEnabledWebChromeClient;
import com.dradenix.webview.webview.VideoEnabledWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the hooks of AbsDetailsActivity with video-feed requests and acts as the VideoAdapter
 * listener for taps on similar-video items.
 */
@Router
public class VideoDetailsActivity extends AbsDetailsActivity implements VideoAdapter.OnVideoSimilarItemClickListener {
    /**
     * 视频宽
     */
    private int videoWidth;
    /**
     * 视频高
     */
    private int videoHeight;
    /**
     * Overlay that holds both errorTip and playButton; showPlayState and showLoadErrorState each
     * pick which of the two is visible.
     */
    private View errorLayout;
    private View errorTip;
    private View playButton;
    private FrameLayout videoContainer;
    /**
     * Created by initWebView and added at index 0 of nonVideoLayout, so any other children of that
     * layout draw over it; it is destroyed and rebuilt for each similar item.
     */
    private VideoEnabledWebView webView;
    /**
     * Built from both layouts and the WebView; onBackPressed asks it first, and its fullscreen
     * callback switches the window flags.
     */
    private VideoEnabledWebChromeClient webChromeClient;
    /**
     * 是否全屏
     */
    private boolean fullscreen;
    /**
     * Registered in beforeInitViews, before any view exists, and unregistered in onDestroy.
     */
    private NetChangeReceiver netChangeReceiver;
    // 是否自动加载视频
    private boolean autoLoadVideo = true;
    /**
     * Set true only by NetChangeReceiver after it pauses the WebView, and cleared when the
     * no-Wi-Fi play button resumes it.
     */
    private boolean videoPaused;
    /**
     * Set once loadVideoUrl actually calls loadUrl; until then NetChangeReceiver ignores network
     * changes.
     */
    private boolean videoLoaded;
    private View noWifiTip;
    private View noWifiPlayButton;
    /**
     * Traffic counter for the current video URL. It is reported and replaced on each video load,
     * reported on every pause, and taken again from its source on resume.
     */
    private WebViewDataUsageHelper.RxTxBytes trafficBytes;
    /**
     * URL of the last finished page outside same-page parameter changes; it is the page reported
     * to UMHybrid as changed on back, on destroy and on link overrides.
     */
    private String currentUrl;
    /**
     * Holds the currentUrl already reported by shouldOverrideUrlLoading, so several overrides from
     * one page report it once; cleared when a new page finishes.
     */
    private String lastOverrideUrl;
    /**
     * Set in onResume; onPause logs the time since then as the viewing duration.
     */
    private long pageStartTime;
    /**
     * Inline host of the WebView; initWebView gives it a height from the video aspect ratio.
     */
    private ViewGroup nonVideoLayout;
    private ViewGroup videoLayout;
    /**
     * Set by scrollToComments, so the next idle scroll state realigns the list and then clears it.
     */
    boolean pendingScrollAdjust;
    private int feedCategory;
    /**
     * Filled from the detail response and passed back to the caller by finishWithResult, together
     * with categoryName.
     */
    private int categoryId2;
    private String categoryName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_video_details;
    }

    @Override
    protected void fetchComments(int direction) {
        // While this flag is set, the scroll listener in initListeners starts no second comment
        // fetch.
        commentsRequesting = true;
        new FeedCommentListRequest(feedId, direction, pageSize, pageCursor, 0)
                .execute(createCommentsCallback());
    }

    @Override
    protected void scrollToComments() {
        // After the smooth scroll to adapter position 3, pendingScrollAdjust lets
        // onScrollStateChanged correct the final position once scrolling goes idle.
        detailRecyclerView.smoothScrollToPosition(3);
        pendingScrollAdjust = true;
    }

    @Override
    protected void reloadVideoContent() {
        // When offline, no request is sent: the no-network view and the play overlay are shown
        // instead.
        if (DeviceTool.isNetworkAvailable()) {
            statusLayout.showLoadingView();
            // Hides any earlier play or error overlay before the new request starts.
            hideErrorLayout();
            new FeedDetailRequest(feedId, recJson, fromType).execute(new MJHttpCallback<FeedDetails>() {
                @Override
                public void onFailed(MJException e) {
                    // Also closes the loading dialog opened by onVideoSimilarItemClicked, so a
                    // failed reload does not leave it on screen.
                    statusLayout.showErrorView();
                    dismissLoadDialog();
                }

                @Override
                public void onSuccess(FeedDetails model) {
                    // The content view is shown before the response is checked; each failed check
                    // below calls onFailed, which switches to the error view.
                    statusLayout.showContentView();
                    dismissLoadDialog();
                    // Three checks send code 1005 to onFailed: a missing feedResBean, a missing
                    // feed_expand string, or a parsed FeedExpand of null, which Gson returns for
                    // empty JSON input.
                    if (model.feedResBean == null) {
                        onFailed(new MJException(1005));
                        return;
                    }
                    if (model.feedResBean.feed_expand == null) {
                        onFailed(new MJException(1005));
                        return;
                    }
                    // feed_expand arrives as a JSON string and is parsed into FeedExpand here,
                    // before any adapter setter reads it.
                    model.feedResBean.feedExpand = new Gson().fromJson(model.feedResBean.feed_expand, FeedExpand.class);
                    if (model.feedResBean.feedExpand == null) {
                        onFailed(new MJException(1005));
                        return;
                    }
                    detailAdapter.setVideoInfo(model.feedResBean.video_info);
                    feedCategory = model.feedResBean.feed_category;
                    FeedExpand feedExpand = model.feedResBean.feedExpand;
                    // The source URL becomes targetUrl and is also shown as the adapter subtitle
                    // further down.
                    targetUrl = feedExpand.sourceUrl;
                    detailAdapter.setLoading(false);
                    categoryId2 = model.feedResBean.category_id;
                    categoryName = model.feedResBean.category_name;
                    feedStyle = model.feedResBean.general_type;
                    detailAdapter.setCategoryName(categoryName);
                    detailAdapter.setCategoryId(categoryId2);
                    commentNumView.setCommentNum(model.feedResBean.comment_number);
                    detailAdapter.setPage(model.feedResBean.praise_number, model.feedResBean.is_praise);
                    detailAdapter.setCommentCount(model.feedResBean.comment_number);
                    detailAdapter.setTitle(model.feedResBean.feedExpand.logo);
                    detailAdapter.setSubtitle(targetUrl);
                    detailAdapter.setExtraCount(model.feedResBean.browse_number);
                    detailAdapter.setSourceName(model.feedResBean.source);
                    detailAdapter.setTagLine(model.feedResBean.feed_title);
                    detailAdapter.setPageId("" + model.feedResBean.feed_id);
                    detailAdapter.setArticleId(feedUrl);
                    // Runs after every setter so the adapter redraws once with the complete header
                    // data.
                    detailAdapter.notifyDataSetChanged();
                    // Similar recommendations load only after the details succeed, because they
                    // need the feedCategory set just above.
                    loadSimilarRecommend(feedId, feedCategory, recJson, 0, "");
                    JSONObject body = new JSONObject();
                    try {
                        // The event carries feedStyle, the general_type of the feed, as property4.
                        body.put("property4", feedStyle);
                    } catch (JSONException e) {
                        MJLogger.e(TAG, e);
                    }
                    EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL, "" + feedId, body);
                }
            });
        } else {
            statusLayout.showNoNetworkView();
            showPlayState();
            dismissLoadDialog();
        }
    }

    @Override
    protected void beforeInitViews() {
        // Registered before super.beforeInitViews, so network changes are heard from the start;
        // onDestroy unregisters it.
        registerNetReceiver();
        super.beforeInitViews();
        Intent intent = getIntent();
        if (intent != null) {
            videoWidth = intent.getIntExtra("feeddetail_width", 0);
            videoHeight = intent.getIntExtra("feeddetail_height", 0);
            // A zero width or height, from a missing extra or from the sender, falls back to the
            // portrait screen width and 211 dp; at density 3.0 that gives a height of 633 px.
            if (videoWidth == 0 || videoHeight == 0) {
                videoWidth = DeviceTool.getPortraitWidth();
                videoHeight = (int) (DeviceTool.getScreenDensity() * 211.0F);
            }
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play overlay shown offline or after an empty page title retries the whole
                // load through reloadContent.
                reloadContent();
            }
        });
        noWifiPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping here opts into mobile data: autoLoadVideo lets loadVideoUrl proceed. A
                // WebView paused by NetChangeReceiver is resumed, otherwise the URL is loaded for
                // the first time.
                autoLoadVideo = true;
                hideNoWifiTip();
                if (videoPaused) {
                    webView.onResume();
                    videoPaused = false;
                } else {
                    loadVideoUrl();
                }
            }
        });
        detailRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast assumes the list always uses a LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // webViewLoaded becomes true when the last visible position is within five of the
                // end; with 20 items, lastVisibleItem must be at least 15. It gates the comment
                // paging below.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // 滑到倒数第五个底部时开始加载更多
                webViewLoaded = lastVisibleItem >= totalItemCount - 5;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs only on the first idle state after scrollToComments; the flag is cleared
                // whether or not an adjustment was made.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pendingScrollAdjust) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) detailRecyclerView.getLayoutManager();
                    int first = layoutManager.findFirstVisibleItemPosition();
                    View firstView = detailRecyclerView.getLayoutManager().findViewByPosition(first);
                    // Only when the first visible item is a ScrollMakerLinearLayout, the list
                    // scrolls by the top offset of the last visible item, bringing it to the top;
                    // an offset of 0 means it is already aligned.
                    if (firstView instanceof ScrollMakerLinearLayout) {
                        int last = layoutManager.findLastVisibleItemPosition();
                        View leastView = detailRecyclerView.getLayoutManager().findViewByPosition(last);
                        if (leastView != null) {
                            int top = leastView.getTop();
                            if (top != 0) {
                                detailRecyclerView.smoothScrollBy(0, top);
                            }
                        }
                    }
                    pendingScrollAdjust = false;
                }
                // The next comment page is requested when the list is idle or settling, near its
                // end, with no request in flight and footerState not 4; the footer is set to state
                // 1 before fetch direction 1.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING)
                        && webViewLoaded && !commentsRequesting && detailAdapter.footerState != 4) {
                    detailAdapter.setFooterState(1);
                    fetchComments(1);
                }
            }
        });

    }

    @Override
    protected void sendComment(String content, long reply_id) {
        // Posts a comment, or a reply when reply_id names one, under feedId with this feed's
        // category id and key.
        new FeedCommentAddRequest(feedId, reply_id, content, "",
                0, 0, getFeedCategoryId(), getFeedKey())
                .execute(createCommentCallback(true));
    }

    @Override
    protected void deleteComment(ILiveViewComment item) {
        new FeedCommentDelRequest(item).execute(createDeleteCallback(true));
    }

    @Override
    protected void praiseFeed(int is_praise, PraiseView root) {
        // The is_praise value from the caller goes straight into the request, and
        // createPraiseCallback updates root with the result.
        new FeedPraiseRequest(feedId, is_praise).execute(createPraiseCallback(root, true));
    }

    @Override
    protected void shareFeed(ShareChannelType channel) {
        // nothing to do
    }

    @Override
    protected void readIntentParams() {
        // Immersive mode is set before super.readIntentParams runs.
        setImmersive(true);
        super.readIntentParams();
    }

    /**
     * The cast in this method depends on createAdapter returning a VideoAdapter; the listener is
     * set before loadContent, so similar items are clickable once they arrive.
     */
    @Override
    protected void initData() {
        ((VideoAdapter) detailAdapter).setSimilarItemClickListener(this);
        detailRecyclerView.setIsNormal(true);
        loadContent();
    }

    @Override
    protected void initView() {
        super.initView();
        videoContainer = (FrameLayout) findViewById(R.id.feed_video_content);
        // The container width is fixed to the portrait screen width, the same width initWebView
        // uses to compute the video height.
        videoContainer.getLayoutParams().width = DeviceTool.getPortraitWidth();
        MJTitleBar titleBar = (MJTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.video);
        titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
            @Override
            public void onClick(View v) {
                // The title-bar back arrow skips the WebView history and finishes at once, still
                // returning the category result.
                finishWithResult();
            }
        });
        errorLayout = findViewById(R.id.rl_video_error);
        errorLayout.setVisibility(View.GONE);
        errorTip = findViewById(R.id.iv_video_url_errer_tip);
        playButton = findViewById(R.id.iv_play);
        noWifiTip = findViewById(R.id.v_tip_no_wifi);
        noWifiPlayButton = findViewById(R.id.iv_tip_no_wifi);
        videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        nonVideoLayout = (ViewGroup) findViewById(R.id.nonVideoLayout);
        // On a connected non-Wi-Fi network, autoLoadVideo is cleared before initWebView, so
        // loadVideoUrl skips until the tip button is tapped; offline it stays true and
        // reloadVideoContent shows the play overlay.
        if (DeviceTool.isNetworkAvailable() && !DeviceTool.isWifiNetwork()) {
            autoLoadVideo = false;
            showNoWifiTip();
        }
        initWebView();
    }

    private void initWebView() {
        webView = new VideoEnabledWebView(this.getApplicationContext());
        webView.setBackgroundColor(Color.BLACK);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (videoWidth > 0 && videoHeight > 0) {
            // The height follows the aspect ratio: a 640×360 video on a 1080 px portrait width
            // gives 0.5625 and a height of 607 px. The same params object sizes both the layout
            // and the WebView.
            float videoRatio = videoHeight * 1f / videoWidth;
            params.height = (int) (DeviceTool.getPortraitWidth() * videoRatio);
            nonVideoLayout.setLayoutParams(params);
        }
        nonVideoLayout.addView(webView, 0, params);
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, webView) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Every page title is checked so that error pages inside the WebView switch the
                // overlay.
                checkPageTitle(title);
            }
        };
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean isFullscreen) {
                // Besides the window flags and videoLayout visibility, the saved fullscreen flag
                // decides in onBackPressed whether back navigates the WebView history.
                if (isFullscreen) {
                    enterFullscreen();
                    videoLayout.setVisibility(View.VISIBLE);
                } else {
                    exitFullscreen();
                    videoLayout.setVisibility(View.GONE);
                }
                fullscreen = isFullscreen;
            }
        });
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new InsideWebViewClient());
    }

    private void checkPageTitle(String title) {
        // An empty title shows the play overlay. A title containing one of the listed not-found or
        // failure phrases shows the error tip when online, or the play overlay when offline. Any
        // other title leaves the overlay unchanged.
        if (TextUtils.isEmpty(title)) {
            showPlayState();
        } else if (title.contains("找不到网页") || title.contains("404 Not Found") || title.contains("404: Not Found") || title.contains("加载失败")) {
            if (DeviceTool.isNetworkAvailable()) {
                showLoadErrorState();
            } else {
                showPlayState();
            }
        }
    }

    @Override
    protected AbsDetailAdapter createAdapter() {
        return new VideoAdapter(this, commentList, commonAdView);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the chrome client first. If it does not consume it, back goes through the
        // WebView history only while fullscreen, reporting the current page first; otherwise the
        // activity finishes with its result.
        if (!webChromeClient.onBackPressed()) {
            if (webView.canGoBack() && fullscreen) {
                if (!TextUtils.isEmpty(currentUrl)) {
                    UMHybrid.onPageChanged(currentUrl);
                }
                webView.goBack();
            } else {
                finishWithResult();
            }
        }
    }

    private void finishWithResult() {
        // The category result is set only when fromType is 0; for other callers the activity
        // finishes with no result intent.
        if (fromType == 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle(5);
            bundle.putInt("target_channel_categoryid", categoryId2);
            bundle.putString("target_channel_category_name", categoryName);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and the receiver unregistered before super.onDestroy, then the
        // last page is reported as left.
        destroyWebView();
        unregisterNetReceiver();
        if (!TextUtils.isEmpty(currentUrl)) {
            UMHybrid.onPageChanged(currentUrl);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != webView) {
            webView.onPause();
        }
        // Traffic is reported on every pause; the duration runs from the pageStartTime set in the
        // latest onResume.
        WebViewDataUsageHelper.reportTrafficUsage(trafficBytes);
        long duration = System.currentTimeMillis() - pageStartTime;
        EventManager.getInstance().logEventWithDuration(EVENT_TAG.FEEDS_DETAIL_VIDEO_DURATION, "" + feedId, duration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != trafficBytes) {
            // A new counter for the same source is taken, so traffic is counted again from this
            // resume.
            trafficBytes = WebViewDataUsageHelper.getTrafficBytes(trafficBytes.source);
        }
        if (webView != null) {
            webView.onResume();
        }
        pageStartTime = System.currentTimeMillis();
    }

    /**
     * 加载详情和视频
     */
    private void loadContent() {
        // The detail request is asynchronous, so the video URL starts loading without waiting for
        // the details.
        reloadVideoContent();
        loadVideoUrl();
    }

    /**
     * 显示非 WiFi 网络的提醒
     */
    private void showNoWifiTip() {
        errorLayout.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        noWifiTip.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏非 WiFi 网络的提醒
     */
    private void hideNoWifiTip() {
        noWifiTip.setVisibility(View.GONE);
    }

    /**
     * 显示视频播放按钮
     */
    private void showPlayState() {
        errorLayout.setVisibility(View.VISIBLE);
        errorTip.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        noWifiTip.setVisibility(View.GONE);
    }

    /**
     * 显示视频加载失败
     */
    private void showLoadErrorState() {
        errorLayout.setVisibility(View.VISIBLE);
        errorTip.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        noWifiTip.setVisibility(View.GONE);
    }

    /**
     * 隐藏播放错误的布局
     */
    private void hideErrorLayout() {
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * 加载 html5 视频
     */
    private void loadVideoUrl() {
        // Nothing loads when feedUrl is empty or autoLoadVideo is false. Otherwise the previous
        // counter is reported before a new one starts, and videoLoaded arms NetChangeReceiver.
        if (!TextUtils.isEmpty(feedUrl) && autoLoadVideo) {
            // 在开启统计前先 clear
            WebViewDataUsageHelper.reportTrafficUsage(trafficBytes);
            trafficBytes = WebViewDataUsageHelper.getTrafficBytes(feedUrl);
            MJLogger.info("VideoDetailsActivity", "url---" + feedUrl);
            webView.loadUrl(feedUrl);
            videoLoaded = true;
        }
    }

    private void registerNetReceiver() {
        netChangeReceiver = new NetChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netChangeReceiver, intentFilter);
    }

    private void unregisterNetReceiver() {
        // Guards the case where registration never ran, so the receiver is not unregistered while
        // null.
        if (null != netChangeReceiver) {
            unregisterReceiver(netChangeReceiver);
        }
    }

    private void destroyWebView() {
        if (null != webView) {
            // The WebView is removed from its parent and stopped before destroy; initWebView
            // builds a fresh one when needed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * 进入全屏模式
     */
    private void enterFullscreen() {
        // Skipped while finishing, so a fullscreen callback during teardown does not change the
        // window of a closing activity.
        if (isFinishing()) {
            return;
        }
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Hides the status bar and keeps the screen on during fullscreen playback; low-profile
        // mode dims the system bars.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(attrs);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * 退出全屏模式
     */
    private void exitFullscreen() {
        if (isFinishing()) {
            return;
        }
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears exactly the two flags that enterFullscreen set and shows the system UI again.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(attrs);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void reloadVideo() {
        if (webView != null) {
            // Reloads whatever page the WebView currently holds; a null WebView makes this a
            // no-op.
            webView.reload();
        }
    }

    @Override
    public void onVideoSimilarItemClicked(SimilarRecommendList.Item info, SimilarRecommendList.Item info2, SimilarRecommendList.Item info3) {
        // model copy
        feedUrl = info.full_feed_url;
        recJson = info.rec_json;
        videoWidth = info.video_w;
        videoHeight = info.video_h;
        feedId = info.feed_id;
        // Same fallback size as beforeInitViews, so the rebuilt WebView always gets a positive
        // height.
        if (videoWidth == 0 || videoHeight == 0) {
            videoWidth = DeviceTool.getPortraitWidth();
            videoHeight = (int) (DeviceTool.getScreenDensity() * 211.0F);
        }
        // Old rows are cleared and the WebView rebuilt, so the new size takes effect. The dialog
        // shown next is closed by the detail callback.
        detailAdapter.clearData();
        destroyWebView();
        initWebView();
        showLoadDialog("正在载入...", 0L);
        loadContent();
        // The ids of the two other items default to 0 when info2 or info3 is null.
        long topic = 0, title = 0;
        if (info2 != null) {
            topic = info2.feed_id;
        }
        if (info3 != null) {
            title = info3.feed_id;
        }
        EventManager.getInstance().logEventWithProperties(EVENT_TAG.FEEDS_DETAIL_VIDEO_RECOMMEND_CLICK,
                "" + feedId, info.feed_id, topic, title);
    }

    /**
     * 网络变化广播
     */
    public class NetChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on a connected non-Wi-Fi network, after a video was loaded and while it is
            // not already paused, so repeated broadcasts do not pause twice.
            if (!DeviceTool.isWifiNetwork() && DeviceTool.isNetworkAvailable() && videoLoaded && !videoPaused) {
                videoPaused = true;
                // The webView stays paused; videoPaused stays true so the no-Wi-Fi play button
                // takes the webView.onResume() branch instead of reloading the URL.
                webView.onPause();
                // The tip also hides the play button and error overlay, leaving only the no-Wi-Fi
                // play button.
                showNoWifiTip();
            }
        }
    }

    /**
     * 视频页面 WebViewClient
     */
    private class InsideWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // On Wi-Fi and KitKat or later, each loaded resource runs a script that plays the
            // page's first video element, if there is one.
            if (DeviceTool.isWifiNetwork() && DeviceTool.isKitKatOrLater()) {
                // use js to start playing the first video on the page
                String scriptFunction = "javascript:"
                        + "var video = document.getElementsByTagName('video')[0];";
                scriptFunction += "if (video != undefined) {";
                scriptFunction += "video.play();";
                scriptFunction += "}";
                view.loadUrl(scriptFunction);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // A URL that contains currentUrl counts as the same page with other parameters and is
            // not reported as a new page.
            if (!TextUtils.isEmpty(currentUrl) && url.contains(currentUrl)) {
                // 有参数的切换
            } else {
                UMHybrid.onPageFinished(webView, url);
                currentUrl = url;
                lastOverrideUrl = null;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads inside this WebView and the method returns true, so navigation
            // never leaves the activity. currentUrl is reported as changed for a different http
            // URL, unless it was already reported from this page.
            view.loadUrl(url);
            UMHybrid.shouldOverrideUrlLoading(view, url);
            if (!TextUtils.isEmpty(currentUrl)
                    && !url.contains(currentUrl)
                    && url.startsWith("http")
                    && (TextUtils.isEmpty(lastOverrideUrl) || !lastOverrideUrl.equals(currentUrl))) {
                // 手动上报页面切换
                UMHybrid.onPageChanged(currentUrl);
                lastOverrideUrl = currentUrl;
            }
            return true;
        }
    }
}
