/*
 * Shows one article page inside a web view through ArticleAdapter and supplies the
 * article-specific steps of AbsDetailsActivity. initView reads the feed item passed in the intent
 * and reports a click for it. initData loads the URL, requests similar recommendations and logs a
 * detail event. When the page finishes loading, its share data reaches onShareInfoLoaded, which
 * stores it and shows the share button that shareFeed acts on. The comment, praise and video hooks
 * are empty, and onStop releases the adapter's images.
 */
package com.dradenix.mjweather.feed.details;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dradenix.http.fdsapi.ArticleReportClickRequest;
import com.dradenix.http.fdsapi.entity.ShareJS;
import com.dradenix.http.fdsapi.entity.SimilarRecommendList;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.mjweather.feed.AbsDetailsActivity;
import com.dradenix.mjweather.feed.R;
import com.dradenix.mjweather.feed.adapter.AbsDetailAdapter;
import com.dradenix.mjweather.feed.adapter.ArticleAdapter;
import com.dradenix.mjweather.feed.data.ZakerFeed;
import com.dradenix.praise.PraiseView;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;

/**
 * desc:文章详情
 *
 */
public class ArticleDetailsActivity extends AbsDetailsActivity {
    //用来记录频道文章详情页的传参
    private Serializable feedItem;
    private FrameLayout statusLayout3;
    private ArticleAdapter articleAdapter;
    /**
     * Set only from non-null share data; its mDes replaces the default share description.
     */
    private ShareJS shareData;

    /**
     * 上报zaker文章的点击事件
     */
    private void reportArticleClick() {

        // Only ZakerFeed and SimilarRecommendList.Item carry the click fields; any other type,
        // like a null item, sends no report.
        if (null == feedItem) {
            return;
        }
        if (feedItem instanceof ZakerFeed) {
            ZakerFeed feed = (ZakerFeed) this.feedItem;
            ArticleReportClickRequest articleReportClickRequest = new ArticleReportClickRequest(feed.action_type,
                    feed.article_id, feed.action_from, feed.channel_code, String.valueOf(feed.from_type), feed.token, feed.click_parameter);
            articleReportClickRequest.execute();
        } else if (feedItem instanceof SimilarRecommendList.Item) {
            SimilarRecommendList.Item item = (SimilarRecommendList.Item) feedItem;
            ArticleReportClickRequest articleReportClickRequest = new ArticleReportClickRequest(item.action_type, item.article_id, item.action_from, item.channel_code,
                    String.valueOf(item.from_type), item.token, item.click_parameter);
            articleReportClickRequest.execute();
        }
    }

    /**
     * 加载相似文章推荐
     */
    private void reportClickParameter() {
        // Requests similar recommendations using the item's click_parameter, or an empty one for
        // other item types; nothing is requested without an item.
        if (feedItem == null) {
            return;
        }
        String clickParameter;
        if (feedItem instanceof ZakerFeed) {
            clickParameter = ((ZakerFeed) feedItem).click_parameter;
        } else if (feedItem instanceof SimilarRecommendList.Item) {
            clickParameter = ((SimilarRecommendList.Item) feedItem).click_parameter;
        } else {
            clickParameter = "";
        }
        loadSimilarRecommend(0L, feedId, "", 0, clickParameter);
    }

    @Override
    protected int getLayoutId() {
        //获取布局文件解析
        return R.layout.activity_feed_article_details;
    }

    @Override
    protected void onShareInfoLoaded(ShareJS data) {
        super.onShareInfoLoaded(data);
        // A null result leaves the earlier share data and the button's visibility as they were.
        if (null != data) {
            shareData = data;
            shareImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Forwards the share info the page provides once loading ends; articleAdapter must already
        // exist when initListeners runs.
        articleAdapter.setLoadFinishedListener(new ArticleAdapter.onWebViewLoadFinishedListener() {
            @Override
            public void onLoadFinished(ShareJS shareJS) {
                onShareInfoLoaded(shareJS);
            }
        });
    }

    @Override
    protected void shareFeed(ShareChannelType channelType) {
        // Without a URL nothing is shared and no share manager is created.
        if (TextUtils.isEmpty(feedUrl)) {
            return;
        }
        // Default text used when share data is missing or its description is empty; the same
        // string fills both builder arguments.
        String description = "\u8d44\u8baf";
        if (shareData != null && !TextUtils.isEmpty(shareData.mDes)) {
            description = shareData.mDes;
        }
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder(description, description);
        builder.shareUrl(feedUrl);
        builder.thumbImageUrl("http://www.weather.example/templets/site/images/share-logo.png");
        // QQ and WX_TIMELINE share a webpage, WB shares plain text, and MESSAGE is removed from
        // the channels offered.
        builder.putShareType(ShareChannelType.QQ, ShareContentType.WEBPAGE);
        builder.putShareType(ShareChannelType.WB, ShareContentType.TEXT);
        builder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.WEBPAGE);
        builder.removeShareType(ShareChannelType.MESSAGE);
        ShareContentConfig config = builder.build();
        MJThirdShareManager manager = new MJThirdShareManager(this, null);
        thirdShareManager = manager;
        // 未指定渠道时弹出分享面板
        if (channelType == null) {
            manager.shareFromPlatform(ShareFromType.Feed, config, false);
        } else {
            manager.share(ShareFromType.Feed, channelType, config, false);
        }
    }

    @Override
    protected AbsDetailAdapter createAdapter() {
        // Assigns the field and returns the same adapter, so the base class and this activity work
        // on one instance.
        return articleAdapter = new ArticleAdapter(this, commentList, commonAdView);
    }

    /**
     * This page has no video, comments or praise, so these hooks do nothing.
     */
    @Override
    protected void reloadVideoContent() {
    }

    @Override
    protected void fetchComments(int index) {
    }

    @Override
    protected void sendComment(String content, long reId) {
    }

    @Override
    protected void deleteComment(ILiveViewComment comment) {
    }

    @Override
    protected void praiseFeed(int position_type, PraiseView praiseView) {
    }

    @Override
    protected void initData() {
        // An empty URL skips everything below: no page load, no recommendation request and no
        // event.
        if (TextUtils.isEmpty(feedUrl)) return;
        MJLogger.info("ArticleDetailsActivity", "url---" + feedUrl);
        articleAdapter.loadUrl(feedUrl, detailRecyclerView);
        reportClickParameter();
        // The event value is capped at 255 characters, so a 300-character URL is sent as its first
        // 255.
        String feedUrls = feedUrl != null && feedUrl.length() > 255
                ? feedUrl.substring(0, 255)
                : feedUrl;
        EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL, feedUrls);
    }

    @Override
    protected void initView() {
        // articleAdapter is used right after this call, so createAdapter must have run during
        // super.initView or earlier.
        super.initView();
        initTopBar();
        articleAdapter.setNeedJsInterface(true);
        // The share button stays hidden until onShareInfoLoaded receives non-null share data.
        shareImageView.setVisibility(View.GONE);
        statusLayout3 = (FrameLayout) findViewById(R.id.status_layout);
        statusLayout3.getLayoutParams().width = DeviceTool.getScreenWidth();
        Intent intent = getIntent();
        if (null != intent) {
            // feedItem must be set before reportArticleClick, which returns at once when it is
            // null.
            feedItem = intent.getSerializableExtra("feeddetail_feed_item");
        }
        reportArticleClick();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check skips recycling when no adapter was ever created.
        if (null != articleAdapter) {
            articleAdapter.recycleImages();
        }
    }
}
