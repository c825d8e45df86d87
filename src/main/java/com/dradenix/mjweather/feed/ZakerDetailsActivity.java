/*
 * Shows a feed article's detail page. reloadVideoContent fetches the feed details and checks the
 * response and its JSON-encoded expand payload. It then fills detailAdapter2 and the comment
 * counter and opens the article URL through handleLinkClick. Listing, adding and deleting comments
 * and praising the feed each enqueue one request with a callback built by the base class. Sharing
 * reads the title, description, icon and URL stored by the last successful detail load. It puts an
 * icon file in the share temp directory, either the bundled drawable or a downloaded copy, before
 * handing the config to the share manager. detailAdapter2 is assigned only in createAdapter, so
 * initView, initListeners and the load callback depend on that having run first.
 */
package com.dradenix.mjweather.feed;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.dradenix.http.fdsapi.FeedCommentAddRequest;
import com.dradenix.http.fdsapi.FeedCommentDelRequest;
import com.dradenix.http.fdsapi.FeedCommentListRequest;
import com.dradenix.http.fdsapi.FeedDetailRequest;
import com.dradenix.http.fdsapi.FeedPraiseRequest;
import com.dradenix.http.fdsapi.entity.FeedDetails;
import com.dradenix.http.fdsapi.entity.FeedExpand;
import com.dradenix.http.fdsapi.entity.ShareJS;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.mjweather.feed.adapter.AbsDetailAdapter;
import com.dradenix.mjweather.feed.adapter.DetailAdapter;
import com.dradenix.mjweather.feed.utils.ResourceUtils;
import com.dradenix.praise.PraiseView;
import com.dradenix.requestcore.DownloadRequest;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.router.annotation.Router;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@Router
public class ZakerDetailsActivity extends AbsDetailsActivity {

    /**
     * A fixed name, so every share that uses the bundled icon writes to the same path in the share
     * temp directory.
     */
    public static final String SCREEN_SHOT_TEMP_FILE_NAME = "screen_shot_to_share.jpg";
    private DetailAdapter detailAdapter2;
    private FrameLayout statusLayout2;
    /**
     * These four fields start null and are set only by a detail load that passes all checks;
     * shareFeed reads them.
     */
    private String feedDesc;
    private String feedTitle2;
    private String fullIconUrl;
    private String fullFeedUrl;

    /**
     * Kept so onDestroy can cancel an in-flight detail request; each reload replaces it, so only
     * the latest one is cancelled.
     */
    private FeedDetailRequest feedDetailRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_details;
    }

    @Override
    protected void fetchComments(int page) {
        FeedCommentListRequest commentListRequest = new FeedCommentListRequest(feedId, page, pageSize, pageCursor, 0);
        commentListRequest.enqueue(createCommentsCallback());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Share data reported by the loaded page is passed on to the base class's
        // onShareInfoLoaded.
        detailAdapter2.setLoadFinishedListener(new DetailAdapter.onWebViewLoadFinishedListener() {
            @Override
            public void onShareJsReady(ShareJS shareJs) {
                onShareInfoLoaded(shareJs);
            }
        });
    }

    @Override
    protected void sendComment(final String inputMsg, long replyId) {
        FeedCommentAddRequest commentAddRequest = new FeedCommentAddRequest(feedId, replyId, inputMsg, "", 0, 0,
                getFeedCategoryId(), getFeedKey());
        commentAddRequest.enqueue(createCommentCallback(true));
    }

    @Override
    protected void deleteComment(ILiveViewComment comment) {
        FeedCommentDelRequest delRequest = new FeedCommentDelRequest(comment);
        delRequest.enqueue(createDeleteCallback(true));
    }

    @Override
    protected void praiseFeed(int is_praise, final PraiseView view) {
        FeedPraiseRequest addPraiseRequest = new FeedPraiseRequest(feedId, is_praise);
        addPraiseRequest.enqueue(createPraiseCallback(view, false));
    }

    @Override
    protected void reloadVideoContent() {
        // Without a network no request is sent and the no-network view stays up.
        if(!DeviceTool.isNetworkAvailable()){
            statusLayout.showNoNetworkView();
            return;
        }
        statusLayout.showLoadingView();
        feedDetailRequest = new FeedDetailRequest(feedId, recJson, fromType);
        feedDetailRequest.enqueue(new MJHttpCallback<FeedDetails>() {
            @Override
            protected void onResultFailure(IResult result) {
                statusLayout.showErrorView();
            }

            @Override
            protected void onSuccess(FeedDetails data) {
                // Each missing layer goes to onFailed, which shows the no-network view; only
                // onResultFailure shows the error view.
                if (null == data.feedResBean) {
                    onFailed(new MJException(1005));
                    return;
                }
                if (null == data.feedResBean.feed_expand) {
                    onFailed(new MJException(1005));
                    return;
                }
                // feed_expand arrives as a JSON string and is parsed here with Gson; a null result
                // is rejected the same way as missing data.
                data.feedResBean.feedExpand = new Gson().fromJson(data.feedResBean.feed_expand, FeedExpand.class);
                if (null == data.feedResBean.feedExpand) {
                    onFailed(new MJException(1005));
                    return;
                }
                feedDesc = data.feedResBean.feed_desc;
                ZakerDetailsActivity.this.feedTitle2 = data.feedResBean.feed_title;
                ZakerDetailsActivity.this.fullIconUrl = data.feedResBean.full_icon_url;
                ZakerDetailsActivity.this.fullFeedUrl = data.feedResBean.full_feed_url;
                FeedExpand feedExpand = data.feedResBean.feedExpand;
                FeedDetails.FeedResBean feedResBean = data.feedResBean;

                String url = feedExpand.thirdUrl;
                targetUrl = feedExpand.sourceUrl;
                feedStyle = feedResBean.general_type;

                // Category data and the loading flag are set only when bottom_channel_flag is 1
                // and fromType is neither 0 nor 3; for example flag 1 with fromType 2 sets them,
                // while flag 1 with fromType 3 skips them.
                if (feedResBean.bottom_channel_flag == 1) {
                    if (!(fromType == 0 || fromType == 3)) {
                        detailAdapter2.setLoading(true);
                        detailAdapter2.setCategoryName(data.feedResBean.category_name);
                        detailAdapter2.setCategoryId(data.feedResBean.category_id);
                    }
                }
                commentNumView.setCommentNum(data.feedResBean.comment_number);
                detailAdapter2.setSourceType(feedStyle);
                detailAdapter2.setPage(data.feedResBean.praise_number, data.feedResBean.is_praise);
                detailAdapter2.setCommentCount(data.feedResBean.comment_number);
                detailAdapter2.setTitle(data.feedResBean.feedExpand.logo);
                detailAdapter2.setSubtitle(targetUrl);

                // When isCaputer is 1 and thirdUrl is non-empty, thirdUrl replaces full_feed_url.
                // Because it is stored in the field, it is used both for the page load and for
                // later shares.
                boolean isCpc = feedExpand.isCaputer == 1;
                int wapType = feedExpand.wapType;
                if (isCpc && !TextUtils.isEmpty(url)) {
                    fullFeedUrl = url;
                }
                MJLogger.info("ZakerDetailsActivity", "url---" + fullFeedUrl);
                handleLinkClick(fullFeedUrl, wapType, detailAdapter2);
                // The detail-view event carries general_type as property4; a JSON failure is only
                // logged and the event is still sent.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("property4", feedStyle);
                } catch (JSONException e) {
                    MJLogger.e(AbsDetailsActivity.TAG, e);
                }
                EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL, "" + feedId, jsonObject);
            }

            @Override
            protected void onFailed(MJException e) {
                statusLayout.showNoNetworkView();
            }
        });

    }

    @Override
    protected void shareFeed(final ShareChannelType channelType) {
        // Share requests are ignored while the status layout reports loading.
        if (statusLayout.isLoading()) {
            return;
        }

        final ShareContentConfig.Builder builder = new ShareContentConfig.Builder(feedTitle2, feedDesc);
        builder.webpageUrl(fullFeedUrl);
        thirdShareManager = new MJThirdShareManager(this, null);

        if (TextUtils.isEmpty(fullIconUrl)) {
            // The bundled drawable is written at quality 80 and shared with a null channel, so
            // doShare runs instead of the requested channelType.
            Bitmap rawBitmap = ResourceUtils.decodeRawBitmap(ZakerDetailsActivity.this, R.drawable.moji_share_icon, null);
            String shareImagePath = FilePathUtil.getShareTempDir() + SCREEN_SHOT_TEMP_FILE_NAME;
            FileTool.writeBitmap(shareImagePath, rawBitmap, 80);
            builder.localImagePath(shareImagePath);
            shareFeed(null, builder);
        } else {
            final String finalUrl = fullIconUrl;
            String filePath = FilePathUtil.getShareTempDir();
            final File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Every file already in the share temp directory is deleted before the download, and
            // the new file gets a timestamped name.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            final String path = dir.getAbsolutePath() + File.separator + "sharepic_" + System.currentTimeMillis() + ".png";
            builder.localImagePath(path);
            // Share once the icon download completes, or right away if it fails
            DownloadRequest bitmapRequest = new DownloadRequest(path, finalUrl, new ProgressListener() {
                @Override
                public void onProgress(long total, long progress, boolean done) {
                    // Sharing starts from the progress listener once it reports done, and runs on
                    // the UI thread; the download's onSuccess does nothing.
                    if (done) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareFeed(channelType, builder);
                            }
                        });
                    }
                }
            });
            bitmapRequest.download(new DownloadRequest.DownloadCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    // If the download fails, the share goes ahead at once with the same local
                    // path.
                    shareFeed(channelType, builder);
                }
            });
        }
    }

    final void shareFeed(ShareChannelType first, ShareContentConfig.Builder builder) {
        // QQ and WX_TIMELINE are forced to webpage content and MESSAGE is removed. A null channel
        // uses doShare, otherwise doShareWithChannel targets that channel.
        builder.putShareType(ShareChannelType.QQ, ShareContentType.WEBPAGE);
        builder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.WEBPAGE);
        builder.removeShareType(ShareChannelType.MESSAGE);
        ShareChannelType channel = first;
        if (channel == null) {
            thirdShareManager.doShare(ShareFromType.Feed, builder.build(), false);
        } else {
            thirdShareManager.doShareWithChannel(ShareFromType.Feed, channel, builder.build(), false);
        }
    }

    @Override
    protected void initData() {
        // The detail load and the similar-feed recommendations start together, without waiting for
        // each other.
        reloadVideoContent();
        loadSimilarRecommend(feedId, categoryId, recJson, 0, "");
    }

    @Override
    protected void initView() {
        super.initView();
        initTopBar();
        statusLayout2 = (FrameLayout) findViewById(R.id.status_layout);
        // The status layout is sized to the device's portrait width.
        statusLayout2.getLayoutParams().width = DeviceTool.getPortraitWidth();
        detailAdapter2.setJsInterfaceEnabled(false);
    }

    @Override
    protected AbsDetailAdapter createAdapter() {
        // The instance is kept in detailAdapter2 so the subclass can call DetailAdapter methods on
        // it.
        detailAdapter2 = new DetailAdapter(this, commentList, commonAdView);
        return detailAdapter2;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is still null if reloadVideoContent stopped at the network check.
        if (feedDetailRequest != null) {
            feedDetailRequest.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != detailAdapter2) {
            // Adapter resources are released on every stop, not only when the activity is
            // destroyed.
            detailAdapter2.releaseResources();
        }
    }

}
