/*
 * Article detail screen for feed URLs that plugs network requests into the shared detail base
 * class. createAdapter builds the DetailAdapter, and initView and initData load the article by
 * feedUrl, related recommendations and the ad. For URLs opened from push they also load a feedback
 * form. Comments, praise and deletion each send their request with a callback from the base class.
 * Share info from the web view shows the share button and supplies the share title; onPause logs
 * reading time and onStop releases adapter resources.
 */
package com.dradenix.mjweather.feed;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dradenix.http.fdsapi.FeedbackContentRequest;
import com.dradenix.http.fdsapi.FeedbackSubmitRequest;
import com.dradenix.http.fdsapi.NativeCommentAddRequest;
import com.dradenix.http.fdsapi.NativeCommentDelRequest;
import com.dradenix.http.fdsapi.NativeCommentListRequest;
import com.dradenix.http.fdsapi.NativePraiseRequest;
import com.dradenix.http.fdsapi.entity.FeedbackContent;
import com.dradenix.http.fdsapi.entity.ShareJS;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.view.BaseAdViewGroup;
import com.dradenix.mjweather.feed.adapter.AbsDetailAdapter;
import com.dradenix.mjweather.feed.adapter.DetailAdapter;
import com.dradenix.mjweather.ipc.view.MultiCheckPopupWindow;
import com.dradenix.praise.PraiseView;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.router.annotation.Router;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * fds 文章详情 activity
 */
@Router
public class FeedDetailsActivity extends AbsDetailsActivity {
    private FrameLayout     statusFrameLayout;
    /**
     * Set when the web page supplies share data; shareFeed uses its description as the title.
     */
    private ShareJS         shareJs;
    private DetailAdapter   feedDetailAdapter;

    private MultiCheckPopupWindow       popupWindow;
    private View                        popupBackground;
    /**
     * Loaded only for push-opened URLs. Its presence is what isWebViewShown reports, and
     * onLoadDone builds the feedback popup from its title and options.
     */
    private FeedbackContent  feedbackContent;

    /**
     * Handles the feedback popup: confirming joins the chosen option keys into one comma list and
     * submits it, and showing or hiding toggles the dim background view.
     */
    private MultiCheckPopupWindow.PopWindowActionListener popWindowListener = new MultiCheckPopupWindow.PopWindowActionListener() {
        @Override
        public void onConfirm(ArrayList<MultiCheckPopupWindow.Menu> menus) {
            StringBuilder sb = new StringBuilder();
            for (MultiCheckPopupWindow.Menu menu : menus) {
                sb.append(menu.key).append(",");
            }
            // Drops the trailing comma; for example, keys 3 and 5 give "3,5".
            int len = sb.length();
            sb.delete(len - 1, len);
            // Submits with type 1, the article URL and the feedback title. A non-OK response shows
            // its description, and failures show nothing.
            new FeedbackSubmitRequest(1, feedUrl, feedbackContent.title, sb.toString())
                    .execute(new MJHttpCallback<MJBaseRespRc>() {
                        @Override protected void onSuccess(MJBaseRespRc mjBaseRespRc) {
                            if (mjBaseRespRc == null) {
                                return;
                            }
                            if (!mjBaseRespRc.OK()) {
                                ToastTool.showMessage(mjBaseRespRc.getDesc());
                                return;
                            }
                            ToastTool.showMessage("提交成功！");
                        }

                        @Override protected void onFailed(MJException e) {

                        }
                    });
        }

        @Override
        public void isShowing(boolean isShowing) {
            if (popupBackground != null) {
                popupBackground.setVisibility(isShowing ? View.VISIBLE : View.GONE);
            }
        }
    };

    /**
     * Keeps the result only when the response is OK and the adapter exists, and hands it to both
     * this activity and the adapter.
     */
    private void loadFeedbackContent() {
        new FeedbackContentRequest().execute(new MJHttpCallback<FeedbackContent>() {
            @Override protected void onSuccess(FeedbackContent feedbackContent) {
                if (feedbackContent == null) {
                    return;
                }
                if (!feedbackContent.OK()) {
                    return;
                }
                if (feedDetailAdapter == null) {
                    return;
                }
                FeedDetailsActivity.this.feedbackContent = feedbackContent;
                feedDetailAdapter.setFeedbackContent(feedbackContent);
            }

            @Override protected void onFailed(MJException e) {

            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_details;
    }

    @Override
    protected void onShareInfoLoaded(ShareJS mShareJS) {
        super.onShareInfoLoaded(mShareJS);
        if (mShareJS != null) {
            this.shareJs = mShareJS;
            shareImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void fetchComments(int pageCursor) {
        // pageCursor is the argument for the page to fetch, while this.pageCursor is the field
        // held by the base class; both go to the request.
        new NativeCommentListRequest(feedUrl, pageCursor, pageSize, this.pageCursor).execute(createCommentsCallback());
    }

    /**
     * With a network, shows content, asks the base class to handle feedUrl as a link in the
     * adapter, then tags the adapter with the URL as article id. Without a network, shows the
     * no-network view.
     */
    @Override
    protected void reloadVideoContent() {
        if (DeviceTool.isNetworkAvailable()) {
            statusLayout.showContentView();
            MJLogger.logInfo("FeedDetailsActivity", "url---" + feedUrl);
            handleLinkClick(feedUrl, 0, feedDetailAdapter);
            feedDetailAdapter.setArticleId(feedUrl);
        } else {
            statusLayout.showNoNetworkView();
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Share info reported by the web view goes through onShareInfoLoaded, which also makes the
        // share button visible.
        feedDetailAdapter.setLoadFinishedListener(new DetailAdapter.onWebViewLoadFinishedListener() {
            @Override
            public void onShareJsReady(ShareJS mShareJS) {
                onShareInfoLoaded(mShareJS);
            }
        });
    }

    /**
     * The popup is created once and reused, but its menu list is rebuilt from feedbackContent on
     * every call. Each call then toggles it, either dismissing it if open or showing it centred
     * under the title bar with a 50 dp offset, and logs the feedback click.
     */
    @Override protected void onLoadDone() {
        popupBackground = findViewById(R.id.v_pop_bg);
        if (popupWindow == null) {
            popupWindow = new MultiCheckPopupWindow(this);
            popupWindow.setTitle(feedbackContent.title);
            // Popup width is the portrait screen width minus 20 dp.
            popupWindow.setContainerWidth(DeviceTool.getPortraitWidth() - DeviceTool.dpToPx(20.0F));
            popupWindow.setBackgroundRes(R.drawable.common_popup_window_background);
            popupWindow.setAnimationStyleRes(R.style.CommonPopAnimation);
            popupWindow.setActionListener(popWindowListener);
        }
        ArrayList<MultiCheckPopupWindow.Menu> menus = new ArrayList<>();
        for (FeedbackContent.Options options : feedbackContent.options) {
            MultiCheckPopupWindow.Menu menu = popupWindow.new Menu();
            menu.key = options.optionId;
            menu.title = options.optionName;
            menus.add(menu);
        }
        popupWindow.setMenus(menus);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showCentered(titleBar, DeviceTool.dpToPx(50.0F));
        }
        EventManager.getInstance().logEventWithParams(EVENT_TAG.FEEDS_DETAIL_PUSH_FEEDBACK_CLICK, feedUrl);
    }

    @Override
    protected void sendComment(String comment, long replyComment) {
        // replyComment is the id of the comment being answered; the category id and feed key come
        // from the base class.
        new NativeCommentAddRequest(feedUrl, replyComment, comment, "", 0, 0, getFeedCategoryId(), getFeedKey())
                .execute(createCommentCallback(true));
    }

    @Override
    protected void deleteComment(ILiveViewComment comment) {
        new NativeCommentDelRequest(comment).execute(createDeleteCallback(false));
    }

    @Override
    protected void praiseFeed(int position, PraiseView praiseView) {
        new NativePraiseRequest(feedUrl, position).execute(createPraiseCallback(praiseView, false));
    }

    @Override
    protected void shareFeed(ShareChannelType targetPlatform) {
        // No share happens without a URL. The title defaults to 资讯 and is replaced by the web
        // page's share description when one is present.
        if (TextUtils.isEmpty(feedUrl)) {
            return;
        }
        String title = "资讯";
        if (shareJs != null && !TextUtils.isEmpty(shareJs.mDes)) {
            title = shareJs.mDes;
        }
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder(title, title);
        builder.shareUrl(feedUrl);
        builder.thumbImageUrl("http://www.weather.example/images/share-logo.png");
        // QQ and WeChat timeline share as web pages, Weibo as text, and SMS is removed from the
        // choices.
        builder.putShareType(ShareChannelType.QQ, ShareContentType.WEBPAGE);
        builder.putShareType(ShareChannelType.WB, ShareContentType.TEXT);
        builder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.WEBPAGE);
        builder.removeShareType(ShareChannelType.MESSAGE);
        ShareContentConfig config = builder.build();
        thirdShareManager = new MJThirdShareManager(this, null);

        // With no target channel the share manager's shareFromPlatform is used; otherwise it
        // shares straight to the given channel.
        if (targetPlatform == null) {
            thirdShareManager.shareFromPlatform(ShareFromType.Operation, config, false);
        } else {
            thirdShareManager.share(ShareFromType.Operation, targetPlatform, config, false);
        }
    }

    @Override
    protected boolean isWebViewShown() {
        return feedbackContent != null;
    }

    @Override
    protected void initData() {
        if (commonAdView != null && adPosition != null) {
            commonAdView.showAd(adPosition);
        }
        // Only push-opened URLs load the feedback content used by the popup.
        if (!TextUtils.isEmpty(feedUrl) && feedUrl.contains("openfrom=push")) {
            loadFeedbackContent();
        }
        reloadVideoContent();
        loadSimilarRecommend(1L, 4L, "", 1, "");
        String tempUrl = feedUrl;
        // Event values are capped at 255 characters; for example, a 300-character URL is logged as
        // its first 255.
        if (feedUrl != null && feedUrl.length() > 255) {
            tempUrl = feedUrl.substring(0, 255);
        }
        EventManager.getInstance().logEventWithParams(EVENT_TAG.FEEDS_DETAIL_OTHER, tempUrl);
    }

    @Override
    protected void initView() {
        super.initView();
        statusFrameLayout = (FrameLayout) findViewById(R.id.status_layout);
        // The status container is fixed to the portrait screen width.
        statusFrameLayout.getLayoutParams().width = DeviceTool.getPortraitWidth();
        initTopBar();
        // The share button stays hidden until onShareInfoLoaded receives share data.
        shareImageView.setVisibility(View.GONE);
        feedDetailAdapter.setJsInterfaceEnabled(true);
        shareImageView.setVisibility(View.GONE);

        String where = getIntent().getStringExtra("where");
        // When opened from a push message, reports a push-open event with the feed URL as
        // property1.
        if (!TextUtils.isEmpty(where) && "push".equals(where)) {
            //点掉push消息  上报后台
            JSONObject mJSONObject = new JSONObject();
            try {
                mJSONObject.put("property1", feedUrl);
            } catch (JSONException e) {
                MJLogger.e("FeedDetailsActivity", e);
            }
            EventManager.getInstance().logEventWithJson(EVENT_TAG.PUSH_OPEN_SUCCESS, "xiaomo", mJSONObject);
        }
    }

    @Override
    protected AbsDetailAdapter createAdapter() {
        // Called by the base class; keeps a typed reference so this activity can use DetailAdapter
        // methods.
        feedDetailAdapter = new DetailAdapter(this, commentList, commonAdView);
        return feedDetailAdapter;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stay time is the time since lastResumeTime, logged on every pause. property2 names the
        // source from the URL's openfrom marker, checked in the order push, banner, splash, else
        // feeds. A URL carrying several markers counts as the first one matched.
        long end2 = System.currentTimeMillis();
        long start = lastResumeTime;
        try {
            //文章阅读停留时间
            long stayTime = end2 - start;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("property1", feedUrl);
            if (feedUrl.contains("openfrom=push")) {
                jsonObject.put("property2", "push");
            } else if (feedUrl.contains("openfrom=banner")) {
                jsonObject.put("property2", "banner");
            } else if (feedUrl.contains("openfrom=splash")) {
                jsonObject.put("property2", "splash");
            } else {
                jsonObject.put("property2", "feeds");
            }
            EventManager.getInstance().logEventWithDurationAndJson(EVENT_TAG.OPERATION_ARTICLE_STAY_TIME, "", stayTime, jsonObject);
        } catch (JSONException e) {
            MJLogger.e("FeedDetailsActivity", e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Adapter resources are released on every stop, not only when the screen closes.
        if (feedDetailAdapter != null) {
            feedDetailAdapter.releaseResources();
        }
    }
}
