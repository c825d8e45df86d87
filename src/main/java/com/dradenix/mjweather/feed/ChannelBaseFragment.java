/*
 * Loads a channel's news feed page by page and interleaves feed-stream ads into it. Banner, top
 * and body lists are rebuilt or extended according to a load mode. loadFeeds is the single loader
 * behind the initial load, retry, pull-down, tapping the last-read marker, scrolling near the
 * bottom and refresh(int), and the loadingInProgress flag lets only one run at a time. Each load
 * starts an ad request and a feed request in parallel; the ad callback fills adList, which
 * insertAdsIntoFeeds consumes when the feed response arrives, so ads are placed only if their
 * response came first. Ad views on screen are tracked by adapter position in adViewMap, which
 * drives exposure, release, video pause/resume and visibility. Subclasses supply initViews, which
 * may assign adapter, plus onLoadComplete and showToast.
 */
package com.dradenix.mjweather.feed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.fdsapi.RecommendRequest;
import com.dradenix.http.fdsapi.entity.FeedExpand;
import com.dradenix.http.fdsapi.entity.ZakerBaseFeed;
import com.dradenix.http.fdsapi.entity.ZakerList;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.data.AdFeedStreamDetailParamManager;
import com.dradenix.mjad.common.data.AdFeedStreamParamManager;
import com.dradenix.mjad.common.data.FeedInterval;
import com.dradenix.mjad.common.network.AdFeedStreamRequestCallBack;
import com.dradenix.mjad.common.view.FeedAdView;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.GDTVideoControlType;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjweather.feed.adapter.BaseZakerListAdapter;
import com.dradenix.mjweather.feed.adapter.ChannelCommendFragmentListAdapter;
import com.dradenix.mjweather.feed.adapter.ChannelZakerFragmentListAdapter;
import com.dradenix.mjweather.feed.data.ZakerFeed;
import com.dradenix.mjweather.feed.details.ArticleDetailsActivity;
import com.dradenix.mjweather.feed.event.UpdateCommentCountEvent;
import com.dradenix.mjweather.feed.utils.FeedUtils;
import com.dradenix.mjweather.feed.utils.JsonUtils;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.pulltorefresh.PullRefresher;
import com.dradenix.pulltorefresh.PullToFreshContainer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.BrowserActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelBaseFragment extends FeedBaseFragment implements BaseZakerListAdapter.OnAdViewShownListener {
    private MJMultipleStatusLayout statusLayout;
    protected RecyclerView recyclerView;
    private TextView updateItemCountView;
    private PullToFreshContainer pullContainer;
    protected BaseZakerListAdapter adapter;

    protected String cardTitle;
    protected int categoryId;
    protected AreaInfo areaInfo;
    private View rootView;
    /**
     * Runs the collapse of the update-count hint: message 1 carries the view and is re-posted
     * until the view is hidden.
     */
    private Handler handler = new MyHandler(getContext());
    protected int fromType;

    /**
     * Banner, top and body items are kept apart; feedList also holds ad placeholders with
     * show_type -2, and the three lists below are only cleared, on a full reload.
     */
    protected ArrayList<ZakerFeed> bannerFeeds = new ArrayList<>();
    protected ArrayList<ZakerFeed> topFeeds = new ArrayList<>();
    protected ArrayList<ZakerFeed> feedList = new ArrayList<>();
    protected ArrayList<ZakerFeed> pendingFeeds = new ArrayList<>();
    protected ArrayList<ZakerFeed> historyFeeds = new ArrayList<>();
    protected ArrayList<ZakerFeed> cachedFeeds = new ArrayList<>();
    /**
     * Ads from the latest ad response, filled asynchronously; insertAdsIntoFeeds consumes and
     * clears them, so the list is empty if the feed response wins the race.
     */
    protected ArrayList<AdCommon> adList = new ArrayList<>();
    /**
     * Ids of received ads, accumulated across responses and cleared only when insertAdsIntoFeeds
     * had ads to place.
     */
    protected ArrayList<Long> adIds = new ArrayList<>();
    protected String adSessionId;
    /**
     * Selects which param manager, list or detail, supplies intervals and article ids; the
     * ad_position argument can switch it.
     */
    private AdCommonInterface.AdPosition adPosition = AdCommonInterface.AdPosition.POS_FEED_STREAM_INFORMATION;
    /**
     * Ad views counted as exposed, keyed by adapter position; entries are removed through the
     * entry-set iterator in recycleAdViews.
     */
    private ConcurrentHashMap<Integer, FeedAdView> adViewMap = new ConcurrentHashMap<>();
    private boolean needPullToRefresh;
    /**
     * Set by loadFeeds and cleared by each of its three feed callbacks and by retry; while true,
     * further loadFeeds calls are dropped.
     */
    private boolean loadingInProgress;
    /**
     * Paging cursor from the last feed response; a non-empty value makes the next request ask for
     * a next page, and retry clears it.
     */
    private String pageCursor;
    /**
     * Set on each resume; onDestroy reports the time elapsed since then.
     */
    private long resumeTime;
    private boolean firstLoad = true;
    private long firstLoadTime; // 首次刷新时记录的时间，刷新数据时作为发布时间使用
    /**
     * Becomes true once insertAdsIntoFeeds has run for this load, so an ad response arriving
     * afterwards stores its ids to be sent with the next ad request.
     */
    private boolean needSaveAdParams;//是否需要保存广告的id值
    /**
     * Never reset here, so once a local item is seen every later full reload reports the local
     * event again.
     */
    protected boolean hasLocalFeed = false;//是否包含本地推荐资讯
    /**
     * Marks the view as shown and records it under its adapter position; a later view for the same
     * position replaces the earlier one.
     */
    private void cacheAdView(FeedAdView adView, int pos) {
        adView.refreshShowState(true, false);
        adViewMap.put(pos, adView);
    }

    /**
     * When any feed carries the local tag, logs a local-category event with the city id, or -1
     * without an area; fromType 1 selects the new-page event tag.
     */
    private void reportLocalCategory(ArrayList<ZakerFeed> feeds) {
        if (feeds != null && !feeds.isEmpty()) {
            for (ZakerFeed feed : feeds) {
                if (!TextUtils.isEmpty(feed.tag_new) && "本地".equals(feed.tag_new)) {
                    hasLocalFeed = true;
                    break;
                }
            }
        }
        if (hasLocalFeed) {
            int cityId = areaInfo != null ? areaInfo.cityId : -1;
            if (fromType == 1) {
                EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_CATEGORYL_NEW_LOCAL, "" + cityId);
            } else {
                EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_CATEGORYL_LOCAL, "" + cityId);
            }
        }
    }

    /**
     * Walks positions from visibleFirst up to, but not including, visibleLast and maps each to a
     * child index as position minus first visible plus one, e.g. first visible 4 and position 6
     * give child 3. Indexes outside the current children are skipped; ad holders of either adapter
     * are cached.
     */
    private void exposeVisibleAds(int visibleFirst, int visibleLast, LinearLayoutManager layoutManager) {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        for (int i = visibleFirst; i < visibleLast; i++) {
            int addChildIdx = i - firstVisibleItemPosition + 1;
            if (addChildIdx < 0 || addChildIdx >= recyclerView.getChildCount()) {
                continue;
            }
            View childAt = recyclerView.getChildAt(addChildIdx);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childAt);
            if (viewHolder != null && viewHolder instanceof ChannelCommendFragmentListAdapter.AdViewHolder) {
                FeedAdView feedAdView = ((ChannelCommendFragmentListAdapter.AdViewHolder) viewHolder).adView;
                if (feedAdView != null) {
                    cacheAdView(feedAdView, i);
                }
            }

            if (viewHolder != null && viewHolder instanceof ChannelZakerFragmentListAdapter.AdViewHolder) {
                FeedAdView feedAdView = ((ChannelZakerFragmentListAdapter.AdViewHolder) viewHolder).adView;
                if (feedAdView != null) {
                    cacheAdView(feedAdView, i);
                }
            }
        }
    }

    /**
     * Modes: 0 full reload, 1 load more at the bottom, 2 pull-down, 3 tap on the last-read marker,
     * 4 external refresh. The ad and feed requests are sent together, and the feed callback merges
     * results by mode.
     */
    private void loadFeeds(final int loadMode, int recommendNum) {
        // Drops calls while a request is in flight, so repeated scroll events and taps can't stack
        // requests.
        if (loadingInProgress) return;

        loadingInProgress = true;

        // Only modes 0 and 4 switch the status layout; the request is still sent offline so its
        // failure callback reports it.
        if (loadMode == 0 || loadMode == 4) {
            if (!DeviceTool.isNetworkAvailable()) {
                statusLayout.showNoNetwork();
            } else {
                statusLayout.showContentView();
            }
        }

        // Load-more stays quiet offline; every other mode shows the network hint.
        if (loadMode != 1 && !DeviceTool.isNetworkAvailable()) {
            showUpdateHint("当前网络异常，请检查网络设置");
        }

        // Reset so that a late ad response stores ids only after insertAdsIntoFeeds has run for
        // this load.
        needSaveAdParams = false;
        adList.clear();

        // Stored intervals for this category and previously stored article ids go out with the ad
        // request, taken from the manager matching adPosition.
        List<FeedInterval> intervals = null;
        ArrayList<Long> ids = null;
        if (adPosition == AdCommonInterface.AdPosition.POS_FEED_STREAM_INFORMATION) {
            intervals = AdFeedStreamParamManager.getInstance().getIntervals(categoryId);
            ids = AdFeedStreamParamManager.getInstance().getArticleIds();
        } else if (adPosition == AdCommonInterface.AdPosition.POS_FEED_STREAM_DETAILS) {
            intervals = AdFeedStreamDetailParamManager.getInstance().getDetailIntervals(categoryId);
            ids = AdFeedStreamDetailParamManager.getInstance().getDetailArticleIds();
        }

        new MojiAdRequest(getContext()).requestFeedStreamAt(new AdFeedStreamRequestCallBack() {
            @Override
            public void onFailed(ERROR_CODE pError, String pSessionId) {
                adSessionId = pSessionId;
                adList.clear();
                MJLogger.info("feedad3", "   ERROR_CODE  " + pError.toString());
            }

            @Override
            public void onSuccess(List<AdCommon> pAdCommonList, String pSessionId) {
                // A successful response clears the stored article ids; new ones are added below
                // only when feeds were already inserted.
                adSessionId = pSessionId;
                if (adPosition == AdCommonInterface.AdPosition.POS_FEED_STREAM_INFORMATION) {
                    AdFeedStreamParamManager.getInstance().clearArticleIds();
                } else if (adPosition == AdCommonInterface.AdPosition.POS_FEED_STREAM_DETAILS) {
                    AdFeedStreamDetailParamManager.getInstance().clearDetailArticleIds();
                }

                adList.clear();
                // Unavailable ads are dropped. Ads carrying intervals overwrite the stored
                // intervals for this category, which the next request sends. Third-SDK-priority
                // ads are tracked by id, the others by advertId when it is positive.
                if (pAdCommonList != null && !pAdCommonList.isEmpty()) {
                    for (AdCommon adCommon : pAdCommonList) {
                        if (adCommon != null
                                && adCommon.adPositionStat != MojiAdPositionStat.AD_UNAVAILABLE) {
                            if (adCommon.feedIntervals != null &&
                                    !adCommon.feedIntervals.isEmpty()) {
                                if (adCommon.position == MojiAdPosition.POS_FEED_STREAM_INFORMATION) {
                                    AdFeedStreamParamManager.getInstance().setIntervals(categoryId,adCommon.feedIntervals);
                                } else if (adCommon.position == MojiAdPosition.POS_FEED_STREAM_DETAILS) {
                                    AdFeedStreamDetailParamManager.getInstance().setDetailIntervals(categoryId,adCommon.feedIntervals);
                                }
                            }
                            adList.add(adCommon);

                            if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                adIds.add(adCommon.id);
                            } else if (adCommon.advertId > 0) {
                                adIds.add(adCommon.advertId);
                            }
                        }
                    }

                    // True only when insertAdsIntoFeeds already ran for this load, meaning this ad
                    // list arrived too late to be placed.
                    if (needSaveAdParams) {
                        if (adPosition == AdCommonInterface.AdPosition.POS_FEED_STREAM_INFORMATION) {
                            AdFeedStreamParamManager.getInstance().addArticleIds(adIds);
                        } else if (adPosition == AdCommonInterface.AdPosition.POS_FEED_STREAM_DETAILS) {
                            AdFeedStreamDetailParamManager.getInstance().addDetailArticleIds(adIds);
                        }
                    }
                }
            }
        }, intervals, categoryId, ids, adPosition, getActivity());

        showHintRes(R.string.feed_loading);

        // An empty cursor requests the first page; any cursor from a previous response requests
        // the next one.
        int isNextPage = !TextUtils.isEmpty(pageCursor) ? 1 : 0;
        MJToEntityRequest<ZakerList> request = new RecommendRequest(categoryId, areaInfo != null ? areaInfo.cityId : -1, isNextPage, recommendNum, pageCursor);
        request.enqueue(new MJHttpCallback<ZakerList>() {
            @Override
            protected void onSuccess(ZakerList result) {
                pullContainer.finishRefresh();
                // Every mode, refreshes included, advances the cursor.
                pageCursor = result.page_cursor;
                JSONObject extJson = new JSONObject();
                try {
                    extJson.put("property1", categoryId);
                } catch (JSONException e) {
                    MJLogger.e("ChannelBaseFragment", e);
                }
                // Number of ad items inserted in this batch, added to the update-count hint.
                int addWithAdedCount = 0;
                ArrayList<ZakerFeed> addedFeeds;
                switch (loadMode) {
                    // Full reload: all six lists are rebuilt from this response alone.
                    case 0:
                        bannerFeeds.clear();
                        topFeeds.clear();
                        feedList.clear();
                        pendingFeeds.clear();
                        historyFeeds.clear();
                        cachedFeeds.clear();

                        appendFeeds(FeedUtils.toZakerFeeds(result.recommend_banner_list), bannerFeeds);

                        appendFeeds(FeedUtils.toZakerFeeds(result.top_list), topFeeds);

                        addedFeeds = insertAdsIntoFeeds(result.feed_list, loadMode, adSessionId, bannerFeeds != null && bannerFeeds.size() > 0);

                        // The size difference between the merged and the server list is the number
                        // of ads placed, e.g. 12 merged from 10 feeds gives 2.
                        if (result != null && result.feed_list != null &&
                                addedFeeds != null && addedFeeds.size() - result.feed_list.size() >= 0) {
                            addWithAdedCount = addedFeeds.size() - result.feed_list.size();
                        }
                        appendFeeds(addedFeeds, feedList);

                        updateNeighborFeeds(feedList);
                        reportLocalCategory(feedList);
                        if (fromType == 1) {
                            EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDS_CATEGORYL_NEW_LOAD, "0", extJson);
                        } else {
                            EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDS_CATEGORYL_LOAD, "0", extJson);
                        }
                        break;
                    // Load more: banners are replaced, while top items and feeds are appended
                    // after the existing ones; ads are not counted since no hint is shown.
                    case 1:
                        bannerFeeds.clear();
                        appendFeeds(FeedUtils.toZakerFeeds(result.recommend_banner_list), bannerFeeds);
                        appendFeeds(FeedUtils.toZakerFeeds(result.top_list), topFeeds);
                        addedFeeds = insertAdsIntoFeeds(result.feed_list, loadMode, adSessionId, bannerFeeds != null && bannerFeeds.size() > 0);

                        appendFeeds(addedFeeds, feedList);

                        updateNeighborFeeds(feedList);
                        if (fromType == 1) {
                            EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDS_CATEGORYL_NEW_LOAD, "2", extJson);
                        } else {
                            EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDS_CATEGORYL_LOAD, "2", extJson);
                        }
                        break;
                    case 2: //下啦刷新
                    case 3: //点击最后一条刷新
                    // Refresh modes prepend, so new content lands above what is already shown.
                    case 4:
                        bannerFeeds.clear();
                        prependFeeds(FeedUtils.toZakerFeeds(result.recommend_banner_list), bannerFeeds);

                        prependFeeds(FeedUtils.toZakerFeeds(result.top_list), topFeeds);

                        addedFeeds = insertAdsIntoFeeds(result.feed_list, loadMode, adSessionId, bannerFeeds != null && bannerFeeds.size() > 0);
                        if (result != null && result.feed_list != null &&
                                addedFeeds != null && addedFeeds.size() - result.feed_list.size() >= 0) {
                            addWithAdedCount = addedFeeds.size() - result.feed_list.size();
                        }

                        // When the server flags the response as current, every old marker is
                        // cleared and the current first item, which will sit just below the new
                        // batch, becomes the last-read marker; tapping it calls refresh(3).
                        if (result.is_current != 0 && feedList.size() > 0) {
                            for (ZakerFeed feed : feedList) {
                                if (feed.is_last_position)
                                    feed.is_last_position = false;
                            }
                            feedList.get(0).is_last_position = true;
                        }

                        prependFeeds(addedFeeds, feedList);

                        updateNeighborFeeds(feedList);

                        // Event type id: 1 pull-down, 3 marker tap, 4 external refresh.
                        String typeIdStr = "1";
                        if (loadMode == 3) {
                            typeIdStr = "3";
                        } else if (loadMode == 4) {
                            typeIdStr = "4";
                        }
                        if (fromType == 1) {
                            EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDS_CATEGORYL_NEW_LOAD, typeIdStr, extJson);
                        } else {
                            EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDS_CATEGORYL_LOAD, typeIdStr, extJson);
                        }
                        break;
                }

                // An empty feed list shows the no-more toast in any mode.
                if (result.feed_list == null || result.feed_list.size() == 0) {
                    showHintRes(R.string.no_more);
                }

                if (loadMode != 1) {
                    // Count = server feeds + inserted ads + top + banners, e.g. 10 + 2 + 1 + 3 =
                    // 16; skipped for load more.
                    int updateRecommendNum = (result.feed_list == null ? 0 : result.feed_list.size() + addWithAdedCount);
                    int updateTopNum = (result.top_list == null ? 0 : result.top_list.size());
                    int updateBannerNum = (result.recommend_banner_list == null ? 0 : result.recommend_banner_list.size());
                    int updateCount = updateRecommendNum + updateTopNum + updateBannerNum;
                    showUpdateHint("为您更新了" + updateCount + "条新内容");
                }

                // Subclass hook with the mode, then the content view is shown and onLoadComplete
                // runs.
                onFeedsLoaded(loadMode);
                statusLayout.showContentView();
                onLoadComplete();

                // Rebuilding or prepending shifts adapter positions, so after layout every cached
                // ad view is released and the visible ones are re-cached under their new
                // positions. Load more only appends, so existing positions stay valid.
                if (loadMode == 2 || loadMode == 4 || loadMode == 0 || loadMode == 3) {
                    recyclerView.post(() -> {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int visibleFirst = layoutManager.findFirstVisibleItemPosition();
                        int visibleLast = layoutManager.findLastVisibleItemPosition();

                        recycleAdViews(-1, -1);
                        exposeVisibleAds(visibleFirst, visibleLast, layoutManager);
                    });
                }

                loadingInProgress = false;
            }

            @Override
            protected void onFailed(MJException result) {
                // Full reload shows the no-network page; other modes keep the current content and
                // show a toast.
                if (loadMode == 0) {
                    statusLayout.showNoNetwork();
                } else {
                    showHintRes(R.string.network_connect_fail);
                }

                if (loadMode != 1) {
                    showUpdateHint("当前网络异常，请检查网络设置");
                }
                pullContainer.finishRefresh();
                loadingInProgress = false;
            }

            @Override
            protected void onResultFailure(IResult result) {
                // Server-side failure: error page on full reload, toast otherwise.
                if (loadMode == 0) {
                    statusLayout.showErrorView();
                } else {
                    showHintRes(R.string.error_view_hint);
                }

                if (loadMode != 1) {
                    showUpdateHint(getString(R.string.error_view_hint));
                }
                pullContainer.finishRefresh();
                loadingInProgress = false;
            }
        });
    }

    /**
     * Gives each non-ad item its neighbours' ids for previous/next navigation in detail pages.
     * Neighbours with from_type 4 or 5 give full_feed_url instead of feed_id; ad neighbours and
     * list ends leave an empty string. Example: in [A, ad, B], A gets next "" and B gets previous
     * "".
     */
    private void updateNeighborFeeds(ArrayList<ZakerFeed> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ZakerBaseFeed feed = list.get(i);
            if (feed.show_type == -2) {
                continue;
            }

            String previous = "";
            String next = "";


            if (i - 1 >= 0) {

                ZakerFeed item1 = list.get(i - 1);
                if (item1.show_type != -2) {
                    if ((item1.from_type != 4 && item1.from_type != 5)) {
                        previous = String.valueOf(item1.feed_id);
                    } else {
                        previous = item1.full_feed_url;
                    }
                }
            }

            if (i + 1 < size) {
                ZakerFeed item2 = list.get(i + 1);
                if (item2.show_type != -2) {
                    if ((item2.from_type != 4 && item2.from_type != 5)) {
                        next = String.valueOf(item2.feed_id);
                    } else {
                        next = item2.full_feed_url;
                    }
                }

            }

            list.get(i).previous_feed = previous;
            list.get(i).next_feed = next;
        }

    }

    /**
     * Parses feed_expand JSON into feedExpand only when present, then adds the items at the end in
     * order.
     */
    private void appendFeeds(ArrayList<ZakerFeed> addedFeeds, ArrayList<ZakerFeed> list) {
        if (addedFeeds != null) {
            for (ZakerBaseFeed feed : addedFeeds) {
                if (!TextUtils.isEmpty(feed.feed_expand))
                    feed.feedExpand = (FeedExpand) JsonUtils.fromJson(feed.feed_expand, FeedExpand.class);
                list.add((com.dradenix.mjweather.feed.data.ZakerFeed) feed);
            }
        }
    }

    /**
     * Inserts the batch at index 0 in its own order. firstLoadTime is fixed by the first non-null
     * prepend and stamped on every prepended item afterwards.
     */
    private void prependFeeds(ArrayList<ZakerFeed> addedFeeds, ArrayList<ZakerFeed> list) {
        if (addedFeeds != null) {
            if (firstLoad) {
                firstLoad = false;
                firstLoadTime = new Date().getTime();
            }
            for (ZakerBaseFeed feed : addedFeeds) {
                feed.feedExpand = (FeedExpand) JsonUtils.fromJson(feed.feed_expand, FeedExpand.class);
                feed.publish_time = firstLoadTime;
            }
            list.addAll(0, addedFeeds);
        }
    }

    /**
     * Converts the server feeds, then places ad placeholders by each ad's index. Ads are sorted by
     * index; ads whose index lies beyond the batch are removed and their ids stored for the next
     * request; each insert shifts later ads by the number already placed. Example: 10 feeds with
     * ads at 2 and 5 and no banner give positions 2 and 6; with a banner outside load-more the
     * indexes become 1 and 4, giving positions 1 and 5.
     */
    private ArrayList<ZakerFeed> insertAdsIntoFeeds(ArrayList<ZakerBaseFeed> feeds, int loadMode, String adSessionId, boolean hasBanner) {
        //按广告索引将广告插入本次获取的资讯列表
        ArrayList<ZakerFeed> addedFeeds = FeedUtils.toZakerFeeds(feeds);
        // Marks this load's ads as consumed, so an ad response arriving later saves its ids
        // instead.
        needSaveAdParams = true;
        if (adList != null && adList.size() > 0) {
            if (addedFeeds != null && addedFeeds.size() > 0) {
                //对广告数据进行索引排序
                int numberExist = 0;
                // In-place bubble sort of adList by ascending index.
                for (int j = 0; j < adList.size(); j++) {
                    for (int i = 0; i < adList.size() - 1; i++) {
                        if (adList.get(i).index > adList.get(i + 1).index) {
                            AdCommon temp = adList.get(i);
                            adList.set(i, adList.get(i + 1));
                            adList.set(i + 1, temp);
                        }
                    }
                }
                //当后台配的广告索引大于了实际的数据索引时 不展示该广告
                List<Long> adHasRemovedIds = new ArrayList<>();
                for (Iterator<AdCommon> iterator = adList.iterator(); iterator.hasNext(); ) {
                    AdCommon ad = iterator.next();
                    // Only ads with a trackable id (third-SDK id or positive advertId) are removed
                    // here; others stay in the list.
                    if (ad != null && ad.index > addedFeeds.size()) {
                        if (ad.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                            adHasRemovedIds.add(ad.id);
                            iterator.remove();
                        } else if (ad.advertId > 0) {
                            adHasRemovedIds.add(ad.advertId);
                            iterator.remove();
                        }
                    }
                }

                for (AdCommon common : adList) {
                    if (common.id >= 0) {

                        ZakerFeed adFeedItem = new ZakerFeed();
                        adFeedItem.show_type = -2;
                        adFeedItem.sessionId = adSessionId;
                        adFeedItem.adCommon = common;
                        //向列表中添加数据
                        int insertedNumber = addedFeeds.size();
                        // The decrement is written back into the AdCommon itself.
                        if (hasBanner & common.index > 0 && loadMode != 1) {
                            //有banner且不是加载更多时，插入的广告索引减1
                            common.index = common.index - 1;
                        }
                        if (common.index + numberExist < insertedNumber) {
                            addedFeeds.add((int) common.index + numberExist, adFeedItem);
                            numberExist++;
                        } else if (common.index + numberExist == insertedNumber) {
                            addedFeeds.add(adFeedItem);
                            numberExist++;
                        }
                    }
                }
                //保存被移除广告的id
                if (adHasRemovedIds.size() > 0) {
                    if (adPosition == AdCommonInterface.AdPosition.POS_FEED_STREAM_INFORMATION) {
                        AdFeedStreamParamManager.getInstance().addArticleIds(adHasRemovedIds);
                    } else if (adPosition == AdCommonInterface.AdPosition.POS_FEED_STREAM_DETAILS) {
                        AdFeedStreamDetailParamManager.getInstance().addDetailArticleIds(adHasRemovedIds);
                    }
                }
            }
            // Ads and ids are discarded after every batch, placed or not, so the next load starts
            // with no ads until its own ad response arrives.
            adList.clear();
            adIds.clear();
        }

        return addedFeeds;
    }

    /**
     * Runs after each successful load, once the content view is shown.
     */
    abstract void onLoadComplete();

    /**
     * Receives the load mode; does nothing by default.
     */
    protected void onFeedsLoaded(int loadMode) {
    }

    /**
     * Releases cached ad views whose key lies outside [beginIndex - 1, endIndex] and tells each it
     * is no longer shown. Example: visible 3..7 keeps keys 2..7; (-1, -1) keeps only -2..-1, so
     * every real position is released.
     */
    private void recycleAdViews(int beginIndex, int endIndex) {
        Iterator<Map.Entry<Integer, FeedAdView>> iterator = adViewMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, FeedAdView> next = iterator.next();
            int key = next.getKey();
            if (key >= beginIndex - 1 && key <= endIndex) {
                continue;
            }
            FeedAdView value = next.getValue();
            value.refreshShowState(false, false);
            iterator.remove();
        }
    }

    private void showLoading(String msg, long minTime) {
        statusLayout.showLoadingMessage(msg);
    }

    private void resetStatus() {
        loadingInProgress = false;
    }

    /**
     * Toasts only while attached, because getString needs the fragment's context.
     */
    private void showHintRes(int resId) {
        if (isAdded()) {
            showToast(ChannelBaseFragment.this.getString(resId));
        }
    }

    /**
     * Shows the hint bar at 25 dp; three seconds later MyHandler collapses it. Pending collapse
     * messages are removed first, so an earlier hint's animation can't shrink this one.
     */
    private void showUpdateHint(String msg) {
        handler.removeMessages(1);
        updateItemCountView.getLayoutParams().height = DeviceTool.dpToPx(25f);
        updateItemCountView.requestLayout();
        updateItemCountView.setVisibility(View.VISIBLE);
        updateItemCountView.setText(msg);
        Message message = handler.obtainMessage(1, updateItemCountView);
        handler.sendMessageDelayed(message, 3000);
    }

    /**
     * Hidden: release every cached ad view. Visible: keep those in or just before the visible
     * range and re-cache the visible ad holders.
     */
    public void refreshAdVisibility(boolean isVisible) {
        if (recyclerView == null) {
            return;

        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int visibleFirst = layoutManager.findFirstVisibleItemPosition();
        int visibleLast = layoutManager.findLastVisibleItemPosition();

        if (!isVisible) {
            recycleAdViews(-1, -1);
        } else {
            recycleAdViews(visibleFirst, visibleLast);
            exposeVisibleAds(visibleFirst, visibleLast, layoutManager);
        }
    }

    //gdt视频切换
    public synchronized void controlGdtVideo(GDTVideoControlType controlType) {
        MJLogger.info("feedgdtvideo", " -----gdtVideoControl   channel base fragment --- " + controlType);
        if (adViewMap == null) {
            return;
        }
        Iterator<ConcurrentHashMap.Entry<Integer, FeedAdView>> it = adViewMap.entrySet().iterator();
        while (it.hasNext()) {
            ConcurrentHashMap.Entry<Integer, FeedAdView> entry = it.next();
            FeedAdView adView = entry.getValue();
            int[] loc = new int[2];
            if (adView != null) {
                adView.getLocationOnScreen(loc);
                int height = adView.getHeight();
                // The ad counts as on screen when its top is below its own height and above the
                // screen bottom. On-screen ads receive every command. Off-screen ones only
                // receive pause.
                if (loc[1] < DeviceTool.getScreenHeight() && loc[1] > (height == 0 ? 0 : height) && adView.getVisibility() == View.VISIBLE) {
                    adView.setVideoControlType(controlType);
                } else {
                    if (controlType == GDTVideoControlType.ONPAUSE) {
                        adView.setVideoControlType(controlType);
                    }
                }
            }
        }
    }

    /**
     * Passes feed id, category, rec_json, url, video size and the serialized item; from_type 0
     * marks launches from the header, 3 from the list.
     */
    protected void openArticleDetail(ZakerFeed item, boolean isFromHeader) {
        Intent intent = new Intent(getActivity(), ArticleDetailsActivity.class);
        Bundle bundle = new Bundle(5);
        bundle.clear();
        bundle.putLong("feeddetail_feed_id", new Long(item.feed_id).longValue());
        bundle.putInt("feeddetail_category_id", categoryId);
        bundle.putString("feeddetail_title", "资讯");
        bundle.putString("feeddetail_rec_json", item.rec_json);
        bundle.putInt("feeddetail_from_type", isFromHeader ? 0 : 3);
        bundle.putString("feeddetail_feed_url", item.full_feed_url);
        bundle.putInt("feeddetail_height", item.video_h);
        bundle.putInt("feeddetail_width", item.video_w);
        bundle.putSerializable("feeddetail_feed_item", item);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * show_type 7 or 9 opens the video page; otherwise from_type 4 and above opens the article
     * page, and lower values open the zaker page.
     */
    protected void openFeed(ZakerFeed item, boolean isFromHeader) {
        if (item.show_type != 7 && item.show_type != 9) {
            if (item.from_type >= 4) {
                openArticleDetail(item, isFromHeader);
            } else {
                openZakerDetail(item, isFromHeader);
            }
        } else {
            openVideoDetail(item, isFromHeader);
        }
    }

    /**
     * Opens thirdUrl in the in-app browser with net set to the lowercased network type: an
     * existing net value is replaced, otherwise &net= is appended. Example with type WIFI:
     * "...?id=5&net=x" becomes "...&net=wifi", and "...?id=5" becomes "...?id=5&net=wifi". Video
     * items also log a click.
     */
    protected void openThirdUrl(ZakerFeed item) {
        if (item != null && item.feedExpand != null && item.feedExpand.thirdUrl != null) {
            String thirdUrl = item.feedExpand.thirdUrl;
            if (item.third_is_video == 1) {
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDS_CATEGORYL_RECOMMEND_VIDEO_CLICK,
                        "" + item.from_type, thirdUrl);
            }
            String net = DeviceTool.getNetworkType().toLowerCase();
            String targetUrl = thirdUrl.replaceAll("(net=[^&]*)", "net=" + net);
            if (!targetUrl.contains("net=")) {
                targetUrl = targetUrl + "&net=" + net;
            }
            Intent intent = new Intent(getContext(), BrowserActivity.class);
            intent.putExtra("layout_type", 1);
            Bundle bundle = new Bundle(5);
            bundle.putString("target_url", targetUrl);
            bundle.putString("title", cardTitle);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW, started in a new task.
     */
    protected void openExternalUrl(String feedUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(feedUrl));
        startActivity(intent);
    }

    /**
     * Started through the hosting activity with request code 10, so the result reaches the
     * activity's onActivityResult rather than the fragment's; no category id or item object is
     * passed.
     */
    protected void openVideoDetail(ZakerFeed item, boolean isFromHeader) {
        Intent intent = new Intent(getActivity(), com.dradenix.mjweather.feed.VideoDetailsActivity.class);
        Bundle bundle = new Bundle(5);
        bundle.clear();
        bundle.putLong("feeddetail_feed_id", new Long(item.feed_id).longValue());
        bundle.putString("feeddetail_title", "资讯");
        bundle.putString("feeddetail_rec_json", item.rec_json);
        bundle.putInt("feeddetail_from_type", isFromHeader ? 0 : 3);
        bundle.putString("feeddetail_feed_url", item.full_feed_url);
        bundle.putInt("feeddetail_height", item.video_h);
        bundle.putInt("feeddetail_width", item.video_w);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, 10);
    }

    /**
     * Same extras as the article page except the serialized item.
     */
    protected void openZakerDetail(ZakerFeed item, boolean isFromHeader) {
        Intent intent = new Intent(getActivity(), ZakerDetailsActivity.class);
        Bundle bundle = new Bundle(5);
        bundle.clear();
        bundle.putLong("feeddetail_feed_id", new Long(item.feed_id).longValue());
        bundle.putInt("feeddetail_category_id", categoryId);
        bundle.putString("feeddetail_title", "资讯");
        bundle.putString("feeddetail_rec_json", item.rec_json);
        bundle.putInt("feeddetail_from_type", isFromHeader ? 0 : 3);
        bundle.putString("feeddetail_feed_url", item.full_feed_url);
        bundle.putInt("feeddetail_height", item.video_h);
        bundle.putInt("feeddetail_width", item.video_w);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Scrolls to the top and starts the refresh animation even when a load is already running, in
     * which case loadFeeds returns at once and the running request finishes the animation.
     */
    public void refresh(int position) {
        recyclerView.scrollToPosition(0);
        pullContainer.startRefreshAnimation();
        loadFeeds(position, 10);
    }

    /**
     * On re-attach with a retained view, logs a banner exposure when the first visible item has
     * view type 0 and banners exist; on first attach recyclerView is still null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int currentItem = manager.findFirstVisibleItemPosition();
            if (recyclerView.getAdapter().getItemViewType(currentItem) == 0 && bannerFeeds.size() > 0) {
                JSONObject extJson = new JSONObject();
                ZakerFeed item = bannerFeeds.get(0);
                try {
                    extJson.put("property1", item.banner_id);
                } catch (JSONException e) {
                    MJLogger.e("ChannelBaseFragment", e);
                }
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDS_CATEGORYL_BANNER, "" + categoryId, extJson);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and returned again on later calls, so argument parsing, EventBus
        // registration, listeners and the initial load each happen once per fragment instance.
        if (rootView == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                categoryId = bundle.getInt("categoryId");
                areaInfo = bundle.getParcelable("cityId");
                cardTitle = bundle.getString("cardTitle");
                needPullToRefresh = bundle.getBoolean("needPullToFresh", true);
                fromType = bundle.getInt("fromType", 0);
                // ad_position is compared with each position's numeric code; any other value keeps
                // the default list position.
                if (bundle.getString("ad_position") != null) {
                    String positionStr = bundle.getString("ad_position");
                    if (!TextUtils.isEmpty(positionStr)) {
                        if (positionStr.equals("" + AdCommonInterface.AdPosition.POS_FEED_STREAM_INFORMATION.getNumber())) {
                            adPosition = AdCommonInterface.AdPosition.POS_FEED_STREAM_INFORMATION;
                        } else if (positionStr.equals("" + AdCommonInterface.AdPosition.POS_FEED_STREAM_DETAILS.getNumber())) {
                            adPosition = AdCommonInterface.AdPosition.POS_FEED_STREAM_DETAILS;
                        }
                    }
                }
            }

            // Unregistered in onDestroy, which pairs with this one-time registration.
            EventBus.getDefault().register(this);

            rootView = inflater.inflate(R.layout.fragment_zaker_list, container, false);
            pullContainer = (PullToFreshContainer) rootView.findViewById(R.id.pulltofreshcontainer);
            pullContainer.setCanScroll(needPullToRefresh);
            pullContainer.setTextColor(0xcd4294ea);
            updateItemCountView = (TextView) rootView.findViewById(R.id.update_item_count);
            statusLayout = (MJMultipleStatusLayout) rootView.findViewById(R.id.status_layout);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            // Subclass sets up the list here; the adapter checks below attach listeners only if it
            // assigned adapter.
            initViews();
            // Retry clears the cursor and starts over as a full reload.
            statusLayout.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannelBaseFragment.this.showLoading("正在载入...", 1000);
                    resetStatus();
                    pageCursor = "";
                    loadFeeds(0, 10);
                }
            });
            pullContainer.setOnRefreshListener(new PullRefresher.OnContainerRefreshListener() {
                @Override
                public void onRefresh() {
                    loadFeeds(2, 10);
                }

                @Override
                public void onRefreshComplete() {

                }
            });
            if (adapter != null) {
                adapter.setLastPositionClickListener(new BaseZakerListAdapter.OnLastPositionClickListener() {
                    @Override
                    public void onClick() {
                        refresh(3);
                    }
                });
                adapter.setAdViewShownListener(this);
            }
            // isNearBottom is recomputed on every scroll: true when the last visible position is
            // within 5 of the end, e.g. 30 items with position 25 visible. When scrolling settles
            // or stops near the bottom, load more runs; when it stops, ad caching follows the new
            // visible range.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private boolean isNearBottom;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if ((newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) && isNearBottom) {
                        loadFeeds(1, 10);
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        int visibleFirst = layoutManager.findFirstVisibleItemPosition();
                        int visibleLast = layoutManager.findLastVisibleItemPosition();

                        recycleAdViews(visibleFirst, visibleLast);
                        exposeVisibleAds(visibleFirst, visibleLast, layoutManager);

                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 5) {
                        isNearBottom = true;
                    } else {
                        isNearBottom = false;
                    }
                }

            });

            if (adapter != null) {
                adapter.onPositionChanged(categoryId);
            }

            // Initial full reload; retry and pull-down call the same loader.
            pullContainer.startRefreshAnimation();
            loadFeeds(0, 10);
        }
        return rootView;
    }

    /**
     * Called before listeners are attached; may assign adapter.
     */
    abstract void initViews();

    /**
     * Logs the time since the last resume under the video tag for ChannelVideoFragment and the
     * index tag otherwise, then drops pending hint messages.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        long dur = System.currentTimeMillis() - resumeTime;
        updateItemCountView.setVisibility(View.GONE);
        if (this instanceof ChannelVideoFragment) {
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.FEEDS_CATEGORYL_VIDEO_DURATION, "" + categoryId, dur);
        } else {
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.FEEDS_CATEGORYL_INDEX_DURATION, "" + categoryId, dur);
        }

        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Pauses every cached video ad, on screen or not.
     */
    @Override
    public void onPause() {
        super.onPause();
        controlGdtVideo(GDTVideoControlType.ONPAUSE);
    }

    /**
     * Passes the VIP state to the adapter on each resume and resumes on-screen video ads.
     */
    @Override
    public void onResume() {
        super.onResume();

        resumeTime = System.currentTimeMillis();

        if (adapter != null) {
            adapter.setLoading(new ProcessPrefer().isVip());
        }
        controlGdtVideo(GDTVideoControlType.ONRESUME);
    }

    /**
     * Re-caches visible ad views when the fragment is shown, without releasing the others.
     */
    @Override
    public void onShow() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int visibleFirst = layoutManager.findFirstVisibleItemPosition();
        int visibleLast = layoutManager.findLastVisibleItemPosition();

        exposeVisibleAds(visibleFirst, visibleLast, layoutManager);
    }

    /**
     * Same on-screen test as controlGdtVideo. On-screen ads receive only a true flag; off-screen
     * ads receive the flag directly and through dispatchCreaterVisibility.
     */
    public void setAdsVisible(Boolean visible) {
        Iterator<ConcurrentHashMap.Entry<Integer, FeedAdView>> it = adViewMap.entrySet().iterator();
        while (it.hasNext()) {
            ConcurrentHashMap.Entry<Integer, FeedAdView> entry = it.next();
            FeedAdView adView = entry.getValue();
            int[] loc = new int[2];
            if (adView != null) {
                adView.getLocationOnScreen(loc);
                int height = adView.getHeight();
                if (loc[1] < DeviceTool.getScreenHeight() && loc[1] > (height == 0 ? 0 : height) && adView.getVisibility() == View.VISIBLE) {
                    if (visible) {
                        adView.applyVisibility(visible);
                    }
                } else {
                    adView.applyVisibility(visible);
                    adView.dispatchCreaterVisibility(visible);
                }
            }
        }
    }

    /**
     * Runs on the main thread. Body items with the matching feed_id take the new count; banners
     * match when the id appears as text in native_param, and those whose native_param also
     * contains subject_id update the subject count instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCommentCount(UpdateCommentCountEvent event) {
        if (event != null) {
            for (ZakerFeed feed : feedList) {
                if (feed.feed_id == event.feedId) {
                    feed.comment_number = event.commentCount;
                }
            }
            for (ZakerFeed feed : bannerFeeds) {
                if (feed.native_param.contains(String.valueOf(event.feedId))) {
                    if (feed.native_param.contains("subject_id")) {
                        feed.subject_cmcount = event.commentCount;
                    } else {
                        feed.comment_count = event.commentCount;
                    }
                }
            }
        }
    }

    /**
     * Displays hints such as loading, failure and no-more messages.
     */
    abstract void showToast(String content);

    /**
     * Each message shrinks the view's height by 8 px and re-posts after 8 ms; once the height is
     * below 5 px the view is hidden. Example: 75 px goes 75, 67, ..., 3 over nine steps, and the
     * next message hides it.
     */
    private static class MyHandler extends Handler {
        WeakReference<Context> mContext;

        public MyHandler(Context context) {
            super();
            mContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                View v = (View) msg.obj;
                ViewGroup.LayoutParams params = v.getLayoutParams();
                if (params.height < 5) {
                    v.setVisibility(View.GONE);
                } else {
                    params.height = (params.height - 8);
                    v.requestLayout();
                    Message mssaage = obtainMessage(1, v);
                    sendMessageDelayed(mssaage, 8);
                }
            }
        }
    }
}
