package com.dradenix.mjweather.feed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.base.ISwitchFrontAndBack;
import com.dradenix.http.fdsapi.FeedSimilarRequest;
import com.dradenix.http.fdsapi.entity.FeedComment;
import com.dradenix.http.fdsapi.entity.FeedPraise;
import com.dradenix.http.fdsapi.entity.ShareJS;
import com.dradenix.http.fdsapi.entity.SimilarRecommendList;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.data.AdFeedArticleStreamParamManager;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.network.AdFeedStreamRequestCallBack;
import com.dradenix.mjad.common.view.CommonAdView;
import com.dradenix.mjad.common.view.FeedAdView;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.GDTVideoControlType;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjweather.feed.adapter.AbsDetailAdapter;
import com.dradenix.mjweather.feed.adapter.DetailAdapter;
import com.dradenix.mjweather.feed.adapter.WrapContentLinearLayoutManager;
import com.dradenix.mjweather.feed.event.UpdateCommentCountEvent;
import com.dradenix.mjweather.feed.utils.FeedUtils;
import com.dradenix.mjweather.feed.view.CommentNumView;
import com.dradenix.mjweather.feed.view.FeedDetailRecyclerView;
import com.dradenix.mjweather.feed.view.FeedDetailWebView;
import com.dradenix.mjweather.ipc.view.ActionDownListenerLinearLayout;
import com.dradenix.mjweather.ipc.view.liveviewcomment.LiveViewCommentInputView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.LiveViewReplyCommentView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.MenuPopWindow;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.praise.PraiseView;
import com.dradenix.pulltorefresh.PullToFreshContainer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.StatusManager;
import com.dradenix.share.entity.LoginChannelType;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.BrowserActivity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsDetailsActivity extends FeedBaseFragmentActivity
      implements LiveViewCommentInputView.OnCommentSendListener<ILiveViewComment>,
        ActionDownListenerLinearLayout.OnActionDownListener,
        MenuPopWindow.OnMenuItemClickListener<ILiveViewComment>, View.OnClickListener, ISwitchFrontAndBack {
    /**
     * Intent extra keys; initView reads the feed id, category id, URL, title, recommendation JSON
     * and from-type using these names.
     */
    public static final String FEEDDETAIL_FEED_ID = "feeddetail_feed_id";
    public static final String FEEDDETAIL_CATEGORY_ID = "feeddetail_category_id";
    public static final String FEEDDETAIL_FEED_URL = "feeddetail_feed_url";
    public static final String FEEDDETAIL_TITLE = "feeddetail_title";
    public static final String FEEDDETAIL_REC_JSON = "feeddetail_rec_json";
    public static final String FEEDDETAIL_FROM_TYPE = "feeddetail_from_type";
    public static final String FEEDDETAIL_HEIGHT = "feeddetail_height";
    public static final String FEEDDETAIL_WIDTH = "feeddetail_width";
    public static final String FEEDDETAIL_FEED_ITEM = "feeddetail_feed_item";
    public static final String FEEDDETAIL_SIMILAR_RECOMMEND = "feeddetail_similar_recommend";

    /**
     * Values handed to fetchComments: PAGE_NEW for the first load and every reset to page zero,
     * PAGE_NEXT when the adapter asks for more.
     */
    public static final int PAGE_NEW = 0;
    public static final int PAGE_NEXT = 1;

    public static final String TAG = AbsDetailsActivity.class.getSimpleName();

    protected TextView editCommentView;
    protected CommentNumView commentNumView;
    protected ImageView shareImageView;

    protected PullToFreshContainer feedContainer;
    protected long feedId;
    protected int categoryId;
    protected String feedUrl;
    protected String feedTitle;
    protected String recJson;
    protected int fromType;
    protected int feedStyle;
    protected LiveViewCommentInputView commentInputView;
    protected MJThirdShareManager thirdShareManager;

    protected MJMultipleStatusLayout statusLayout;
    protected FeedDetailRecyclerView detailRecyclerView;
    protected AbsDetailAdapter detailAdapter;
    /**
     * Holds comments across pages; loadComments clears it only when starting at page zero, and
     * onCommentsLoaded appends each response to it.
     */
    protected List<FeedComment.Comment> commentList = new ArrayList<>();

    protected AdCommonInterface.AdPosition adPosition = AdCommonInterface.AdPosition.POS_FEED_STREAM_MIDDLE_ARTICLE;
    protected CommonAdView commonAdView;

    /**
     * Cursor from the last comment response for the subclass's next request; a page-zero load
     * resets it to null so paging starts over.
     */
    protected String pageCursor;
    /**
     * Number of pages loaded so far, incremented in onCommentsLoaded; zero means the next
     * loadComments clears the list first.
     */
    protected int commentPage = 0;
    /**
     * Stops overlapping loads: set in loadComments before fetchComments and cleared only in
     * onCommentsLoaded or onCommentLoadFailed, so a subclass must fetch with the callback from
     * createCommentsCallback or later loads are blocked.
     */
    protected boolean commentsLoading;
    protected boolean commentsRequesting;
    /**
     * Set by loadWebViewContent and consumed when scrolling next goes idle, which then calls
     * scrollToWebViewTop.
     */
    protected boolean scrollToWebViewPending;
    /**
     * Set by scrollToTitle and consumed on the next scroll state change, which scrolls the web
     * view back to its own top.
     */
    protected boolean scrollToTopPending;
    protected boolean webViewLoaded;
    protected String targetUrl;
    /**
     * Page size for the request fetchComments is about to send; loadComments sets it.
     */
    protected int pageSize = 0;

    /**
     * Adapter positions of the first and last visible items, refreshed each time scrolling goes
     * idle; every ad visibility check compares detailAdapter.selectedPosition against this range.
     */
    protected int firstVisiblePosition;
    protected int lastVisiblePosition;
    /**
     * Taken in onResume; onPause subtracts it from the current time to log how long the article
     * was read.
     */
    protected long lastResumeTime;

    /**
     * Set by the VIP login event so that the next onResume refreshes the adapter's VIP state a
     * second time.
     */
    private boolean vipRefreshPending = false;
    /**
     * Most recently created instance, assigned in onCreate.
     */
    static AbsDetailsActivity currentActivity;

    /**
     * True until the first page-zero comment load, which therefore skips scrollToComments so that
     * opening the article does not jump to the comments.
     */
    private boolean firstLoad = true;
    private ActionDownListenerLinearLayout rootActionLayout;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private View bottomCommentInput;
    private View rootLayout;
    MenuPopWindow menuPopWindow;
    /**
     * Adapter callbacks. Most user actions first log the comment-write event through
     * reportCommentClick and then go to a shared action such as startComment, shareFeed,
     * loadComments or praiseFeed.
     */
    private AbsDetailAdapter.OnUserHandlerListener userHandlerListener = new AbsDetailAdapter.OnUserHandlerListener() {

        @Override
        public void onSofaClick() {
            reportCommentClick();
            startComment(null);
        }

        @Override
        public void onShareChannel(ShareChannelType type) {
            // Sharing needs a connection; offline, a toast is shown and neither the event nor the
            // share runs.
            if (!DeviceTool.isConnected()) {
                Toast.makeText(AppDelegate.getAppContext(), com.dradenix.http.R.string.network_exception, Toast.LENGTH_SHORT).show();
                return;
            }

            reportCommentClick();
            shareFeed(type);
        }

        @Override
        public void onTagClick(int categoryId, String categoryName) {
            EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_CATEGORYL_CLICK);
            Intent intent = new Intent(AbsDetailsActivity.this, ZakerRootActivity.class);
            // The 5 passed to Bundle only sizes its initial storage; two extras are stored.
            Bundle bdl = new Bundle(5);
            bdl.putInt("target_channel_categoryid", categoryId);
            bdl.putString("target_channel_category_name", categoryName);
            intent.putExtras(bdl);
            startActivity(intent);
        }

        @Override
        public void onLoadMore() {
            reportCommentClick();
            loadComments(PAGE_NEXT);
        }

        @Override
        public void onPraiseClick(PraiseView praiseView) {
            // An already praised view only gets a toast, so praiseFeed runs at most once per
            // unpraised state.
            if (praiseView.isPraised()) {
                ToastTool.showStringRes(R.string.u_praised_already);
            } else {
                reportCommentClick();
                JSONObject addition = new JSONObject();
                try {
                    addition.put("property4", feedStyle);
                } catch (JSONException e) {
                    MJLogger.e(TAG, e);
                }
                // The event key is capped at 255 characters, for example a 300-character URL sends
                // characters 0 to 254; an empty or null URL falls back to the feed id as text on
                // the next line.
                String eventKey = feedUrl != null && feedUrl.length() > 255 ? feedUrl.substring(0, 255) : feedUrl;
                EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_TOP, TextUtils.isEmpty(feedUrl) ? "" + feedId : eventKey, addition);
                praiseFeed(1, praiseView);
            }
        }

        @Override
        public void onFaceClick(FeedComment.Comment comment) {
            reportCommentClick();
            AccountProvider.getInstance().startUserCenter(AbsDetailsActivity.this, comment.sns_id);
        }

        @Override
        public void onCheckOriginalClick() {
            // When a subclass reports its web view as shown, onLoadDone (a no-op here) runs
            // instead of opening BrowserActivity at targetUrl.
            if (isWebViewShown()) {
                onLoadDone();
            } else {
                reportCommentClick();
                EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_ORIGINAL, TextUtils.isEmpty(feedUrl) ? "" + feedId : feedUrl);
                Intent intent = new Intent(AbsDetailsActivity.this, BrowserActivity.class);
                Bundle bdl = new Bundle(5);
                bdl.putString("from_state", "from_feeddetailsactivity");
                bdl.putString("target_url", targetUrl);
                intent.putExtras(bdl);
                startActivity(intent);
            }
        }
    };

    private AbsDetailAdapter.OnWebViewProgressChangedListener webViewProgressListener = new AbsDetailAdapter.OnWebViewProgressChangedListener() {
        @Override
        public void onProgressChanged(int progress) {
            // Content appears once the page is more than half loaded rather than at completion:
            // progress 51 shows it, 50 does not, and later calls simply show it again.
            if (progress > 50) {
                statusLayout.showContentView();
            }
        }
    };

    private LiveViewReplyCommentView.OnReplyCommentListener replyCommentListener = new LiveViewReplyCommentView.OnReplyCommentListener() {
        @Override
        public void onNickClick(long accountId) {
            AccountProvider.getInstance().startUserCenter(AbsDetailsActivity.this, accountId);
        }

        @Override
        public void onExpandClick() {
            detailAdapter.notifyDataSetChanged();
        }

        @Override
        public void onReplyLayoutClick(View v, ILiveViewComment comment) {
            // The popup is built once and reused, with this activity as its item listener so that
            // onMenuItemClick receives the choice.
            if (menuPopWindow == null) {
                menuPopWindow = new MenuPopWindow<>(AbsDetailsActivity.this);
                menuPopWindow.setOnMenuItemClickListener(AbsDetailsActivity.this);
            }
            if (!menuPopWindow.isShowing()) {
                if (AccountProvider.getInstance().isLoggedIn()) {
                    String userId = AccountProvider.getInstance().getAccountKey();
                    // The comment's sns id is turned into text and compared with the account key:
                    // a match offers delete, otherwise reply is offered only for
                    // FeedComment.Comment instances, and other ILiveViewComment types get no menu.
                    if (String.valueOf(comment.getSnsId()).equals(userId)) {
                        menuPopWindow.showMenu(v, DeviceTool.getString(R.string.delete), comment);
                    } else {
                        if (comment instanceof FeedComment.Comment){
                            menuPopWindow.showMenu(v, DeviceTool.getString(R.string.reply), comment);
                        }
                    }
                } else {
                    if (comment instanceof FeedComment.Comment){
                        menuPopWindow.showMenu(v, DeviceTool.getString(R.string.reply), comment);
                    }
                }
            }
        }
    };

    /**
     * Detects the soft keyboard by comparing the root view height with the visible window frame:
     * with a 1920 px root and a frame 1000 px tall, keyHeight is 920 and the keyboard counts as
     * shown.
     */
    private void initGlobalLayoutListener() {
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean keyboardVisible;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);
                int keyHeight = rootLayout.getRootView().getHeight() - (r.bottom - r.top);
                // Two states keep this from repeating: it flips to shown above 300 and back below
                // 300, and only the shown-to-hidden change calls hideInput; exactly 300 changes
                // nothing.
                if (!keyboardVisible && keyHeight > 300) {
                    keyboardVisible = true;
                } else if (keyboardVisible && keyHeight < 300) {
                    keyboardVisible = false;
                    commentInputView.hideInput();
                }
            }
        };
    }

    protected abstract int getLayoutId();

    protected abstract AbsDetailAdapter createAdapter();

    protected abstract void fetchComments(int type);

    protected abstract void sendComment(String content, long snsId);

    protected abstract void deleteComment(ILiveViewComment item);

    protected abstract void praiseFeed(int type, PraiseView praiseView);

    protected abstract void shareFeed(ShareChannelType channel);

    /**
     * Subclasses override this; the default false makes onCheckOriginalClick always open the
     * browser.
     */
    protected boolean isWebViewShown() {
        return false;
    }

    protected void initTopBar() {
        initTitleBarLayout();
        initTitleBar();
        setTitleText(getString(R.string.moji_feed));
        View titleBar = findViewById(R.id.rl_title_bar);
        titleBar.setOnClickListener(this);
    }

    @Override
    protected void initTitleBar() {
        // Adds the expanded title bar layout and wires its share icon; onShareInfoLoaded makes the
        // icon visible.
        View view = LayoutInflater.from(this).inflate(R.layout.titlebar_expand_feed_details, null);
        addTitleBarView(view);
        shareImageView = (ImageView) findViewById(R.id.iv_share);
        shareImageView.setImageResource(R.drawable.title_share_selector);
        shareImageView.setOnClickListener(this);
    }

    /**
     * Opens the URL in the in-app browser with the feed title and closes this screen.
     */
    protected void openBrowser(String url) {
        Intent intent = new Intent(this, BrowserActivity.class);
        Bundle bdl = new Bundle(5);
        bdl.putString("target_url", url);
        bdl.putString("title", feedTitle);
        intent.putExtras(bdl);
        startActivity(intent);
        finish();
    }

    /**
     * Routes a link by type: 0 loads it inside the detail adapter's web view, 1 opens the in-app
     * browser, 2 hands it to any app that views it; both of the latter finish this screen, and
     * other types do nothing.
     */
    protected void handleLinkClick(String url, int linkType, DetailAdapter detailAdapter) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(AppDelegate.getAppContext(), com.dradenix.http.R.string.network_exception, Toast.LENGTH_SHORT).show();
        } else if (linkType == 0) {
            detailAdapter.loadUrlDelayed(url, detailRecyclerView);
        } else if (linkType == 1) {
            openBrowser(url);
        } else if (linkType == 2) {
            openExternalViewer(url);
        }
    }

    private void openExternalViewer(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK puts the external viewer in its own task, separate from this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        finish();
    }

    /**
     * Runs once share data arrives: shows the share icon and enables the bottom input that
     * initView left disabled.
     */
    protected void onShareInfoLoaded(ShareJS shareJS) {
        shareImageView.setVisibility(View.VISIBLE);
        if (bottomCommentInput != null) {
            bottomCommentInput.setEnabled(true);
        }
    }

    protected void scrollToWebViewTop() {
        // getChildAt counts views currently attached, not adapter positions, so index 2 is the
        // third view on screen; scrolling by its top (for example 480 px) lines it up with the top
        // of the list.
        View view = detailRecyclerView.getChildAt(2);
        if (view != null) {
            int topOfView = view.getTop();
            if (topOfView != 0) {
                detailRecyclerView.smoothScrollBy(0, topOfView);
            }
        }
    }

    /**
     * Starts the similar-recommendation request and the ad request in parallel; whichever
     * completes second with both loaded merges ads into the list through mergeAdsIntoList.
     */
    protected void loadSimilarRecommend(final long areaId, long feedId, String feedTitle, int fromType, String cv) {
        MJBaseHttpCallback callback = new MJBaseHttpCallback<String>() {
            @Override
            protected void onSuccess(String json) {
                Gson gson = new Gson();
                SimilarRecommendList viewEntity = new SimilarRecommendList();
                try {
                    JSONObject root = new JSONObject(json);
                    // A response without "list" leaves the list empty, and the code after the loop
                    // still hands that empty list to the adapter and sets similarLoaded.
                    if (root.has("list")) {
                        JSONArray items = root.getJSONArray("list");
                        JSONObject itemJson;
                        // The root null check never changes inside the loop; the bound that matters
                        // is items.length().
                        for (int i = 0; root != null && i < items.length(); i++, itemJson = null) {
                            itemJson = (JSONObject) items.get(i);
                            SimilarRecommendList.Item item = gson.fromJson(itemJson.toString(), SimilarRecommendList.Item.class);
                            // feed_expand arrives as a nested JSON string, so it is parsed a
                            // second time into Expand.
                            if (!TextUtils.isEmpty(item.feed_expand)) {
                                item.expand = gson.fromJson(item.feed_expand, SimilarRecommendList.Item.Expand.class);
                            }
                            viewEntity.list.add(item);
                        }
                    }
                } catch (JSONException e) {
                    MJLogger.e(TAG, e);
                }
                similarRecommendList = viewEntity.list;
                if (adLoaded && adList.size() > 0) {
                    mergeAdsIntoList(similarRecommendList, adList, "");
                } else {
                    detailAdapter.setSimilarData(similarRecommendList, new HashMap<Integer, AdCommon>(), "");
                }
                similarLoaded = true;
            }

            @Override
            protected void onFailed(MJException e) {

            }
        };
        FeedSimilarRequest similarRequest = new FeedSimilarRequest(areaId, feedId, feedTitle, fromType, cv);
        similarRequest.execute(callback);

        // Cleared before the request so that ads from an earlier call cannot be merged with this
        // response.
        adList.clear();
        MojiAdRequest adRequest = new MojiAdRequest(this);
        adRequest.requestFeedStream(AdFeedArticleStreamParamManager.getInstance().getFeedIntervals(), AdFeedArticleStreamParamManager.getInstance().getArticleIds(), this, new AdFeedStreamRequestCallBack() {
            @Override
            public void onError(ERROR_CODE code, String msg) {
                adList.clear();
            }

            @Override
            public void onSuccess(List<AdCommon> list, String cv) {
                // The manager's article ids and intervals are emptied, then refilled with the
                // intervals of the ads accepted below, so the next request sends only these.
                AdFeedArticleStreamParamManager.getInstance().clearArticleIds();
                AdFeedArticleStreamParamManager.getInstance().clearFeedIntervals();
                adList.clear();
                if (list == null || list.isEmpty()) {
                } else {
                    for (AdCommon ad : list) {
                        if (ad == null) {
                            continue;
                        }
                        // Only available ads placed in the article stream slot are kept; null ones
                        // and those for other positions are skipped.
                        if (ad.adPositionStat == MojiAdPositionStat.AD_UNAVAILABLE || ad.position != MojiAdPosition.POS_FEED_ARTICLE_STREAM) {
                            continue;
                        }
                        if (ad.feedIntervals != null && !ad.feedIntervals.isEmpty()) {
                            AdFeedArticleStreamParamManager.getInstance().addFeedIntervals(ad.feedIntervals);
                        }
                        adList.add(ad);
                    }
                }
                //添加插入广告逻辑
                adLoaded = true;
                if (similarLoaded && adList.size() > 0) {
                    mergeAdsIntoList(similarRecommendList, adList, cv);
                }
            }
        });
    }

    /**
     * Both flags are read by the two network callbacks to decide which of them performs the merge.
     */
    volatile boolean similarLoaded = false;
    volatile boolean adLoaded = false;
    List<SimilarRecommendList.Item> similarRecommendList = new ArrayList<>();
    ArrayList<AdCommon> adList = new ArrayList<>();

    /**
     * Inserts placeholder items into srcList at each ad's index and gives the adapter a map from
     * that index to the ad. Ads that cannot be placed are reported back to
     * AdFeedArticleStreamParamManager as unused ids for the next request.
     */
    private synchronized void mergeAdsIntoList(List<SimilarRecommendList.Item> srcList, List<AdCommon> adList, String cv) {
        if (srcList.size() > 0) {
            Map<Integer, AdCommon> adMap = new HashMap<>();
            List<Long> unUseAds = new ArrayList<>();
            Iterator<AdCommon> iterator = this.adList.iterator();
            while (iterator.hasNext()) {
                AdCommon ad = iterator.next();
                // Ads whose index is past the end of the list cannot be placed:
                // third-party-priority ones are reported by id, others with advertId > 0 by
                // advertId, and both are removed; the rest stay in adList.
                if (ad == null || ad.index <= srcList.size()) {
                    continue;
                }
                if (ad.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                    unUseAds.add(ad.id);
                    iterator.remove();
                } else if (ad.advertId > 0) {
                    unUseAds.add(ad.advertId);
                    iterator.remove();
                }
            }

            int count = this.adList.size();
            int added = 0;
            // Each insertion shifts later slots, so added is kept as an offset. With 10 items and
            // ads at index 2 and 5: the first goes to position 2 (added becomes 1, size 11), the
            // second to 5 + 1 = 6.
            for (int i = 0; i < count; i++) {
                AdCommon ad = this.adList.get(i);
                if (ad.id < 0) {
                    continue;
                }
                SimilarRecommendList outClass = new SimilarRecommendList();
                SimilarRecommendList.Item item = outClass.new Item();
                item.adIndex = (int) ad.index;
                // The map entry is made before the position checks, so an ad that neither branch
                // inserts still appears in adMap under its index.
                adMap.put((int) ad.index, ad);
                if (ad.index + added < srcList.size()) {
                    srcList.add((int) (ad.index + added), item);
                    added++;
                } else if (ad.index + added == srcList.size()) {
                    srcList.add(item);
                    added++;
                }
            }
            if (unUseAds.size() > 0) {
                AdFeedArticleStreamParamManager.getInstance().addArticleIds(unUseAds);
            }
            detailAdapter.setSimilarData(srcList, adMap, cv);
        } else {
            // With no similar items, nothing is inserted and the adapter is not updated; every
            // available ad is returned as unused.
            ArrayList<Long> unUseAds = new ArrayList<>();
            for (AdCommon ad : adList) {
                if (ad == null || ad.adPositionStat == MojiAdPositionStat.AD_UNAVAILABLE) {
                    continue;
                }
                if (ad.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                    unUseAds.add(ad.id);
                } else if (ad.advertId > 0) {
                    unUseAds.add(ad.advertId);
                }
            }
            AdFeedArticleStreamParamManager.getInstance().addArticleIds(unUseAds);
        }
    }

    /**
     * Loads the ad for adPosition into commonAdView. On visibility it reports a shown state only
     * when selectedPosition lies in the last recorded visible range and the view is visible.
     */
    private void refreshAdVisibility() {
        if (commonAdView != null && adPosition != null) {
            commonAdView.loadAd(adPosition, new AbsCommonViewVisibleListenerImpl(commonAdView) {
                @Override
                public void onGone(MojiAdGoneType type) {
                    // Only a close by click redraws the list; other ways of hiding the ad leave
                    // the adapter as it is.
                    if (type == MojiAdGoneType.GONE_WITH_CLICK_CLOSE) {
                        if (detailAdapter != null) {
                            detailAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onVisible() {
                    boolean preShowTime = false;
                    if (detailAdapter != null && detailAdapter.selectedPosition >= firstVisiblePosition && detailAdapter.selectedPosition <= lastVisiblePosition
                          && commonAdView != null && commonAdView.getVisibility() == View.VISIBLE) {
                        preShowTime = true;
                    }
                    if (preShowTime) {
                        commonAdView.refreshShowState(true, true);
                    } else {
                        if (commonAdView != null) {
                            commonAdView.refreshShowState(false, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Position 0 holds a LinearLayout whose first child is the article web view. When status is 2
     * and position 2 is laid out, that view is scrolled to the top; otherwise loadWebViewContent
     * scrolls in two steps. When position 0 is off screen, position 3 is the target instead.
     */
    protected void scrollToComments() {
        reportCommentClick();
        LinearLayout title = (LinearLayout) detailRecyclerView.getLayoutManager().findViewByPosition(0);
        if (title != null) {
            FeedDetailWebView webView = (FeedDetailWebView) title.getChildAt(0);
            if (webView != null) {
                if (webView.getStatus() == 2) {
                    View view = detailRecyclerView.getLayoutManager().findViewByPosition(2);
                    if (view != null) {
                        scrollViewToTop(view);
                    } else {
                        loadWebViewContent(webView);
                    }
                } else {
                    loadWebViewContent(webView);
                }
            }
        } else {
            View view = detailRecyclerView.getLayoutManager().findViewByPosition(3);
            if (view != null) {
                scrollViewToTop(view);
            } else {
                detailRecyclerView.smoothScrollToPosition(3);
            }
        }
    }

    private void scrollViewToTop(View view) {
        int topOfView = view.getTop();
        if (topOfView != 0) {
            detailRecyclerView.smoothScrollBy(0, topOfView);
        }
    }

    /**
     * First half of a two-step scroll: the web view jumps to its end and the list scrolls toward
     * position 2, and the idle handler in initListeners completes it through scrollToWebViewTop.
     */
    private void loadWebViewContent(FeedDetailWebView webView) {
        scrollToWebViewPending = true;
        webView.scrollToBottom();
        detailRecyclerView.smoothScrollToPosition(2);
    }

    /**
     * With the first item visible, the list scrolls up by the web view's bottom edge (900 px for a
     * bottom of 900), and the pending flag then scrolls the web view itself to its top; a bottom
     * at or above zero only scrolls the web view. Otherwise the list is told to go to the top and
     * scrolls to position 0.
     */
    protected void scrollToTitle() {
        if (detailRecyclerView.isFirstItemVisible()) {
            FeedDetailWebView webView = detailRecyclerView.getWebView();
            if (webView != null) {
                int webViewTop = webView.getBottom();
                if (webViewTop > 0) {
                    scrollToTopPending = true;
                    detailRecyclerView.smoothScrollBy(0, -1 * webViewTop);
                } else {
                    webView.scrollToTop();
                }
            }
        } else {
            detailRecyclerView.setScrollToTop(true);
            detailRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * The retry action from the status layout: the subclass reloads its content and then
     * reloadVideo runs, which is empty here.
     */
    protected void reloadContent() {
        showLoadDialog("正在载入...", 1000L);
        dismissLoadDialog();
        reloadVideoContent();
        reloadVideo();
    }

    protected abstract void reloadVideoContent();


    @Override
    protected void initListeners() {
        detailRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Per-listener flag: the first onScrolled callback starts the page-zero comment load
            // and the ad load, so both wait until the list has produced a scroll callback.
            private boolean initialScroll = true;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (initialScroll) {
                    initialScroll = false;
                    commentPage = 0;
                    loadComments(PAGE_NEW);
                    refreshAdVisibility();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // On idle, the visible range is recorded and both the single ad view and the list
                // ads are told whether they are on screen, before the exposure count is recorded.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    boolean preShowTime = false;
                    if (detailAdapter != null && detailAdapter.selectedPosition >= firstVisiblePosition && detailAdapter.selectedPosition <= lastVisiblePosition && commonAdView != null && commonAdView.getVisibility() == View.VISIBLE) {
                        preShowTime = true;
                        commonAdView.refreshShowState(true, false);
                    } else {
                        if (commonAdView != null) {
                            commonAdView.refreshShowState(false, false);
                        }
                    }
                    if (detailAdapter != null && detailAdapter.lastPosition >= firstVisiblePosition && detailAdapter.selectedPosition <= lastVisiblePosition) {
                        updateFeedAdVisibility(true);
                    } else {
                        updateFeedAdVisibility(false);
                    }
                    //统计广告一屏曝光率
                    if (adPosition != null) {
                        AdStatistics.getInstance().recordScreenShow(adPosition.getNumber(), preShowTime);
                    }
                }

                // The web-view scroll waits for idle so that scrollToWebViewTop measures a settled
                // layout.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollToWebViewPending) {
                    scrollToWebViewPending = false;
                    scrollToWebViewTop();
                }

                // Unlike the flag above, this one is consumed on any state change, not only on
                // idle.
                if (scrollToTopPending) {
                    scrollToTopPending = false;
                    detailRecyclerView.getWebView().scrollToTop();
                }
            }

        });


        if (commentNumView != null) {
            commentNumView.setOnClickListener(this);
            commentNumView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_DOWN is also passed to the list, and ACTION_UP performs the click;
                    // returning false keeps the view's normal touch handling.
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // 分发点击评论的事件
                        detailRecyclerView.dispatchTouchEvent(event);
                    }
                    if (action == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    return false;
                }
            });
        }
        detailAdapter.setUserHandlerListener(userHandlerListener);
        detailAdapter.setReplyCommentListener(replyCommentListener);
        detailAdapter.setProgressListener(webViewProgressListener);
        if (editCommentView != null) {
            editCommentView.setOnClickListener(this);
        }
        if (commentInputView != null) {
            commentInputView.setOnCommentSendListener(this);
        }
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadContent();
            }
        });
    }

    /**
     * Loads one page of comments unless a load is in flight. A page-zero load first empties the
     * list and cursor, and scrolls to the comments on every load after the first.
     */
    private void loadComments(int type) {
        if (commentsLoading) {
            return;
        }
        commentsLoading = true;
        //第三页开始每页评论量为30
        pageSize = commentPage >= 2 ? 30 : 15;
        if (commentPage == 0) {
            commentList.clear();
            detailAdapter.notifyDataSetChanged();
            pageCursor = null;
            if (!firstLoad) {
                scrollToComments();
            }
            if (firstLoad) {
                firstLoad = false;
            }
        }
        fetchComments(type);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * The praise count is the larger of the two response fields; for example praise_number 0 and
     * praise_count 12 gives 12. Failure leaves the view untouched.
     */
    protected MJBaseHttpCallback<FeedPraise> createPraiseCallback(final PraiseView praiseView, final boolean isSelected) {
        return new MJBaseHttpCallback<FeedPraise>() {

            @Override
            protected void onSuccess(FeedPraise praise) {
                int count = Math.max(praise.praise_number, praise.praise_count);
                updatePraiseCount(count, praiseView);
            }

            @Override
            protected void onFailed(MJException e) {
            }

        };
    }

    /**
     * Logs the comment-write event with the feed style as property4; most user actions in this
     * class call it first.
     */
    protected void reportCommentClick() {
        JSONObject addition = new JSONObject();
        try {
            addition.put("property4", feedStyle);
        } catch (JSONException e) {
            MJLogger.e(TAG, e);
        }
        EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_WRITE, "", addition);
    }

    /**
     * 刷新点赞数
     */
    private void updatePraiseCount(int count, PraiseView praiseView) {
        // Animates the view, sets its number and marks the adapter's praise state as praised with
        // the new count.
        praiseView.animatePraise();
        praiseView.setPraiseNum(count);
        detailAdapter.setPage(count, true);
    }

    /**
     * On success, logs the comment event keyed by the feed URL capped at 255 characters (or the
     * feed id when the URL is empty) and refreshes through onCommentSubmitted; on failure, only
     * the loading dialog is dismissed.
     */
    protected MJBaseHttpCallback<MJBaseRespRc> createCommentCallback(final boolean isReply) {
        return new MJBaseHttpCallback<MJBaseRespRc>() {

            @Override
            protected void onSuccess(MJBaseRespRc respRc) {
                ToastTool.showMessage("评论成功！");
                JSONObject addition = new JSONObject();
                try {
                    addition.put("property4", feedStyle);
                } catch (JSONException e) {
                    MJLogger.e(TAG, e);
                }
                String evtKey = TextUtils.isEmpty(feedUrl) ? ("" + feedId) : (feedUrl.length() > 255 ? feedUrl.substring(0, 255) : feedUrl);
                EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_COMMENT, evtKey, addition);
                onCommentSubmitted();
            }

            @Override
            protected void onFailed(MJException e) {
                dismissLoadDialog();
            }
        };
    }

    /**
     * 评论成功后刷新
     */
    private void onCommentSubmitted() {
        // Clears both inputs, raises both comment counters, then resets to page zero so that
        // loadComments empties the list and fetches it again with the new comment.
        scrollToComments();
        dismissLoadDialog();
        editCommentView.setText("");
        commentInputView.reset();
        commentNumView.increaseCommentNum();
        detailAdapter.increaseCommentCount();
        commentPage = 0;
        loadComments(PAGE_NEW);
    }

    protected MJBaseHttpCallback<MJBaseRespRc> createDeleteCallback(final boolean isReply) {
        return new MJBaseHttpCallback<MJBaseRespRc>() {

            @Override
            protected void onSuccess(MJBaseRespRc respRc) {
                onCommentDeleted();
            }

            @Override
            protected void onFailed(MJException e) {
            }
        };
    }

    /**
     * Mirrors onCommentSubmitted for a deletion: lowers both counters and reloads the comments
     * from page zero before the toast.
     */
    private void onCommentDeleted() {
        commentNumView.decreaseCommentNum();
        detailAdapter.decreaseCommentCount();
        commentPage = 0;
        loadComments(PAGE_NEW);
        Toast.makeText(this, R.string.delete_comment_success, Toast.LENGTH_LONG).show();
    }

    protected MJBaseHttpCallback<FeedComment> createCommentsCallback() {
        return new MJBaseHttpCallback<FeedComment>() {

            @Override
            protected void onSuccess(FeedComment respEntity) {
                // commentsRequesting is cleared on both outcomes before the response is handled.
                commentsRequesting = false;
                onCommentsLoaded(respEntity);
            }

            @Override
            protected void onFailed(MJException e) {
                commentsRequesting = false;
                onCommentLoadFailed();
            }
        };
    }

    /**
     * 评论加载成功
     */
    private void onCommentsLoaded(FeedComment respEntity) {
        // count is the list size before appending, so the next check detects whether this page
        // added anything and redraws only then.
        int count = commentList.size();
        pageCursor = respEntity.page_cursor;
        detailAdapter.setCommentCount(respEntity.comment_number);
        commentNumView.setCommentNum(respEntity.comment_number);
        // A zero praise number leaves the adapter's praise state as it was.
        if (respEntity.praise_number > 0) {
            detailAdapter.setPage(respEntity.praise_number, respEntity.is_praised);
        }
        commentList.addAll(respEntity.comment_list);
        if (commentList.size() - count > 0) {
            detailAdapter.notifyDataSetChanged();
        }
        // Footer choice: 4 when nothing is loaded at all or the list has reached comment_number,
        // otherwise 3. For example, 30 loaded of 40 gives 3, and a page bringing the list to 40
        // gives 4.
        if (count == 0 && commentList.size() == 0) {
            detailAdapter.setFooterState(4);
        } else {
            if (commentList.size() >= respEntity.comment_number) {
                detailAdapter.setFooterState(4);
            } else {
                detailAdapter.setFooterState(3);
            }
        }
        // The page count is advanced before commentsLoading is cleared, so the next load sees the
        // new page number when it sizes its request.
        commentPage++;
        commentsLoading = false;
        EventBus.getDefault().post(new UpdateCommentCountEvent(respEntity.comment_number, feedId, feedUrl));
    }

    /**
     * The page count is not advanced on failure, so the next load asks for the same page again;
     * the footer shows state 2.
     */
    private void onCommentLoadFailed() {
        commentsLoading = false;
        detailAdapter.setFooterState(2);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenMemberSuccessEvent(VipUserLoginEvent event) {
        MJLogger.d("feedvip", "        feed底部推荐111111 vip ");
        if (detailAdapter != null) {
            detailAdapter.initVipState();
            detailAdapter.notifyDataSetChanged();
        }
        vipRefreshPending = true;
    }

    @Override
    public void onBackPressed() {
        // The video player gets the back press first; any exception during back handling is logged
        // and not rethrown.
        try {
            if (handleVideoBack(true)) {
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        }
    }

    @Override
    public void onForeToBackground() {
        //后台
    }

    @Override
    public void onBackToForeground() {
        //前台
        refreshAdVisibility();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
    }

    @Override
    protected void readIntentParams() {
        // The layout is set here, so every findViewById in initView needs this call to have run
        // first.
        setContentView(getLayoutId());
    }

    @SuppressLint("CutPasteId")
    @Override
    protected void initView() {
        rootActionLayout = (ActionDownListenerLinearLayout) findViewById(R.id.ll_root);
        if (rootActionLayout != null) {
            rootActionLayout.setOnActionDownListener(this);
        }
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        // The ad view is created in code rather than found in the layout.
        commonAdView = new CommonAdView(this);
        feedContainer = (PullToFreshContainer) findViewById(R.id.feed_detail_container);
        if (feedContainer != null) {
            // Pull-to-refresh is switched off for this container.
            feedContainer.setCancelPullToRefresh(true);
            feedContainer.setFeedDetail(true);
        }
        detailRecyclerView = (FeedDetailRecyclerView) findViewById(R.id.recyclerview);
        detailRecyclerView.setTitleView(findViewById(R.id.rl_title_bar));
        editCommentView = (TextView) findViewById(R.id.edit_comment);
        commentNumView = (CommentNumView) findViewById(R.id.v_comment_num);

        // The layout manager is set before the adapter is created and attached.
        detailRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        detailAdapter = createAdapter();
        detailRecyclerView.setAdapter(detailAdapter);
        commentInputView = (LiveViewCommentInputView) findViewById(R.id.view_comment_input);
        bottomCommentInput = findViewById(R.id.ll_bottom_comment_input);
        if (bottomCommentInput != null) {
            bottomCommentInput.setEnabled(false);
        }
        //获取传过来的参数
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras give a feed id and category id of 0 and a from-type of -100.
            feedId = intent.getLongExtra(FEEDDETAIL_FEED_ID, 0);
            categoryId = intent.getIntExtra(FEEDDETAIL_CATEGORY_ID, 0);
            feedUrl = intent.getStringExtra(FEEDDETAIL_FEED_URL);
            feedTitle = intent.getStringExtra(FEEDDETAIL_TITLE);
            recJson = intent.getStringExtra(FEEDDETAIL_REC_JSON);
            fromType = intent.getIntExtra(FEEDDETAIL_FROM_TYPE, -100);
        }
        // The adapter's page id is the feed URL, or the feed id as text when the URL is empty.
        detailAdapter.setPageId(TextUtils.isEmpty(feedUrl) ? ("" + feedId) : feedUrl);
        detailAdapter.setVideoId(feedId);
        // The keyboard listener is registered only when the layout contains a comment input, since
        // the listener calls hideInput on it.
        if (commentInputView != null) {
            registerGlobalLayoutListener();
        }
        if (DeviceTool.isConnected()) {
            statusLayout.showLoadingView();
        } else {
            statusLayout.showNoNetwork();
        }
    }

    @TargetApi(16)
    private void registerGlobalLayoutListener() {
        // Registered only on KitKat or later; removeGlobalLayoutListener uses the same check, so
        // it only removes a listener this method added.
        if (DeviceTool.isKitKatOrLater()) {
            initGlobalLayoutListener();
            rootLayout = findViewById(R.id.ll_root);
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    protected void finishWithCommentClose() {
        // A visible comment input is hidden and its soft keyboard closed before the base class
        // finishes.
        if (commentInputView != null) {
            if (commentInputView.getVisibility() == View.VISIBLE) {
                commentInputView.setVisibility(View.GONE);
                DeviceTool.hideSoftInput(commentInputView);
                super.finishWithCommentClose();
            } else {
                super.finishWithCommentClose();
            }
        } else {
            super.finishWithCommentClose();
        }
    }

    protected int getFeedCategoryId() {
        return FeedUtils.getAreaId();
    }

    protected String getFeedKey() {
        return FeedUtils.getCityName();
    }

    @Override
    public boolean onActionDown() {
        // Returns true when the touch was used to dismiss the open menu popup, false otherwise.
        if (menuPopWindow != null && menuPopWindow.isShowing()) {
            menuPopWindow.dismiss();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the login dialog started from onSend; after a successful login
        // the current input text and reply target are sent again.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            onSend(commentInputView.getContentString(), (ILiveViewComment) commentInputView.getCommentImpl());
        }
    }

    @Override
    public void onClick(View view) {
        long id = view.getId();
        if (id == R.id.v_comment_num) {
            EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_RIGHTCOMMENT_CLICK, TextUtils.isEmpty(feedUrl) ? ("" + feedId) : feedUrl);
            scrollToComments();
        } else if (id == R.id.edit_comment) {
            startComment(null);
        } else if (id == R.id.iv_share) {
            reportCommentClick();
            // A title-bar share passes a null channel, while the adapter's share buttons pass a
            // specific one.
            shareFeed(null);
        } else if (id == R.id.rl_title_bar) {
            scrollToTitle();
        }
    }

    /**
     * With true, returns whether the video player consumed the back press; with false, resumes
     * playback and always returns false.
     */
    private boolean handleVideoBack(boolean back) {
        if (back) {
            return JCVideoPlayer.backPress();
        } else {
            JCVideoPlayer.goOnPlayOnResume();
            return false;
        }
    }

    /**
     * Logs the write event, shows the input, and sets the reply target to the comment's nick, or
     * to none for a top-level comment.
     */
    private void startComment(ILiveViewComment item) {
        JSONObject addition = new JSONObject();
        try {
            addition.put("property4", feedStyle);
        } catch (JSONException e) {
            MJLogger.e(TAG, e);
        }
        EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_WRITE, "", addition);
        commentInputView.setVisibility(View.VISIBLE);
        if (item == null) {
            commentInputView.setReplyTarget(null, item);
        } else {
            commentInputView.setReplyTarget(item.getNick(), item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter, drops the popup, removes the keyboard listener and tells the ad
        // view's video to destroy.
        detailAdapter.release();
        if (menuPopWindow != null) {
            menuPopWindow = null;
        }
        removeGlobalLayoutListener();
        if (commonAdView != null) {
            commonAdView.setVideoControlType(GDTVideoControlType.DESTROY);
        }
    }

    @TargetApi(16)
    private void removeGlobalLayoutListener() {
        if (DeviceTool.isKitKatOrLater()) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    protected void onPause() {
        // Stops input listening, hides the ad and releases every video before the duration is
        // logged.
        super.onPause();
        if (commentInputView != null) {
            commentInputView.setListener(false);
        }
        setAdVisible(false);
        JCVideoPlayer.releaseAllVideos();
        long timeCost = System.currentTimeMillis() - lastResumeTime;
        // Reading time is not logged for VideoDetailsActivity instances.
        if (!(this instanceof VideoDetailsActivity)) {
            JSONObject addition = new JSONObject();
            try {
                addition.put("property4", feedStyle);
            } catch (JSONException e) {
                MJLogger.e(TAG, e);
            }
            EventManager.getInstance().logEventWithDurationAndJson(EVENT_TAG.FEEDS_DETAIL_DURATION, TextUtils.isEmpty(feedUrl) ? ("" + feedId) : feedUrl, timeCost, addition);
        }
        // The adapter is notified on pause through onViewAttached, and onResume calls
        // onViewDetached.
        detailAdapter.onViewAttached();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies a VIP refresh queued by the event while the screen was paused, then clears the
        // flag whether or not a refresh happened.
        if (vipRefreshPending && detailAdapter != null) {
            detailAdapter.initVipState();
            detailAdapter.notifyDataSetChanged();
        }
        vipRefreshPending = false;
        if (commentInputView != null) {
            commentInputView.setListener(true);
        }
        lastResumeTime = System.currentTimeMillis();
        setAdVisible(true);
        handleVideoBack(false);
        if (commonAdView != null) {
            commonAdView.setVideoControlType(GDTVideoControlType.ONRESUME);
        }
        // Enables the adapter's main and secondary share actions according to whether the two
        // login channels are available on this device.
        StatusManager statusManager = new StatusManager();
        boolean isWxAuth = statusManager.isLoginChannelAvailable(LoginChannelType.WX, this);
        boolean isQqAuth = statusManager.isLoginChannelAvailable(LoginChannelType.QQ, this);
        detailAdapter.setMainEnabled(isWxAuth);
        detailAdapter.setSecondaryEnabled(isQqAuth);
        detailAdapter.onViewDetached();
    }

    private void setAdVisible(boolean visible) {
        // The ad counts as visible only when resuming, selectedPosition lies in the recorded
        // visible range, and the view is visible; every other case hides it.
        if (visible && detailAdapter != null && detailAdapter.selectedPosition >= firstVisiblePosition && detailAdapter.selectedPosition <= lastVisiblePosition && commonAdView != null && commonAdView.getVisibility() == View.VISIBLE) {
            commonAdView.applyVisibility(true);
        } else {
            if (commonAdView != null) {
                commonAdView.applyVisibility(false);
            }
        }
    }

    public void reloadVideo() {
    }

    /**
     * Checks each list ad's on-screen position against a band that excludes the title bar: with a
     * 1920 px screen, a 150 px bar and a 400 px ad, the ad counts as shown when its top y lies
     * between -250 and 1770 exclusive.
     */
    private void updateFeedAdVisibility(boolean isRecyclerAdShowed) {
        List<FeedAdView> feedAdViewList = detailAdapter.getAdViews();
        if (feedAdViewList == null || feedAdViewList.size() <= 0) {
            return;
        }
        int offset = titleBar != null ? titleBar.getHeight() : 0;
        for (int i = 0; i < feedAdViewList.size(); i++) {
            FeedAdView view = feedAdViewList.get(i);
            if (view != null) {
                if (!isRecyclerAdShowed) {
                    view.refreshShowState(false, false);
                } else if (view.getVisibility() == View.VISIBLE) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int height = view.getHeight();
                    // A height of zero replaces the lower bound with 0, so an unmeasured ad counts
                    // as shown only when its top is below the screen's top edge.
                    if (location[1] < DeviceTool.getScreenHeight() - offset && location[1] > (height == 0 ? 0 : offset - height) && view.getVisibility() == View.VISIBLE) {
                        view.refreshShowState(true, true);
                    } else {
                        view.refreshShowState(false, true);
                        view.dispatchCreaterVisibility(false);
                    }

                }
            }
        }

    }

    @Override
    public void onMenuItemClick(String title, ILiveViewComment entity) {
        // The title is matched against the same string resources that onReplyLayoutClick used as
        // menu labels: reply logs the comment id and sns id and opens the input, while delete
        // hands the comment to the subclass.
        if (title.equals(DeviceTool.getString(R.string.reply))) {
            JSONObject addition = new JSONObject();
            try {
                addition.put("property1", entity.getCommentId());
                addition.put("property2", entity.getSnsId());
            } catch (JSONException e) {
                MJLogger.e(TAG, e);
            }
            String evtKey = TextUtils.isEmpty(feedUrl) ? ("" + feedId) : feedUrl;
            EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_REPLY_COMMENT, evtKey, addition);
            startComment(entity);
        } else if (title.equals(DeviceTool.getString(R.string.delete))) {
            deleteComment(entity);
        }
    }

    @Override
    public void onSend(String inputContentStr, ILiveViewComment entity) {
        reportCommentClick();
        //评论详情界面逻辑
        String content = inputContentStr.trim().replace(" ", "");
        if (content.length() < 1) {
            Toast.makeText(this, R.string.text_not_null, Toast.LENGTH_SHORT).show();
        } else {
            if (content.length() >= 500) {
                Toast.makeText(this, R.string.can_enter_500_words_please_modification, Toast.LENGTH_SHORT).show();
            } else {
                if (AccountProvider.getInstance().isLoggedIn()) {
                    // A null entity sends root id 0, which marks a top-level comment; otherwise
                    // the reply is attached to the entity's comment id.
                    long rootId = entity == null ? 0 : entity.getCommentId();
                    sendComment(content, rootId);
                } else {
                    Intent ide = new Intent();
                    // A user who is not logged in gets the login dialog with request code 100, and
                    // onActivityResult then resends the same input.
                    ide.setClassName(this, "com.dradenix.mjweather.me.activity.LoginDialogActivity");
                    startActivityForResult(ide, 100);
                    EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_LOGIN);
                }
            }
        }
    }

    protected void onLoadDone() {
    }

}
