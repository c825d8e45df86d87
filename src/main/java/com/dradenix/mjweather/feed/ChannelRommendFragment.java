/*
 * Shows recommended feeds as a vertical list built on ChannelBaseFragment's shared fields
 * (recyclerView, adapter, feedList, fromType, categoryId). A tap logs analytics chosen by fromType
 * and the feed's local tag, then routes by id and feedExpand.wapType to a topic screen, the feed
 * detail, a third-party page, an external URL or a credit page. After that it reports the click,
 * marks the feed clicked and redraws half a second later. onFeedsLoaded merges the pendingFeeds
 * and cachedFeeds buffers into feedList according to the action type, then empties both buffers.
 */
package com.dradenix.mjweather.feed;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.credit.util.GoToCreditPage;
import com.dradenix.http.fdsapi.entity.FeedExpand;
import com.dradenix.mjad.statistics.StatReportManager;
import com.dradenix.mjweather.feed.adapter.ChannelCommendFragmentListAdapter;
import com.dradenix.mjweather.feed.data.ZakerFeed;
import com.dradenix.mjweather.feed.event.UpdateCommentCountEvent;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐频道的Feed列表
 */
public class ChannelRommendFragment extends ChannelBaseFragment {

    public ChannelRommendFragment() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("ad_position") != null) {
            String adPosition = bundle.getString("ad_position");
        }
    }

    @Override
    void initViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The adapter gets the banner, top and feed lists from the base class, so changes to
        // feedList show up after a notify.
        adapter = new ChannelCommendFragmentListAdapter(getActivity(), bannerFeeds, topFeeds, feedList, fromType);
        recyclerView.setAdapter(adapter);

        ((ChannelCommendFragmentListAdapter)adapter).setItemClickListener(new ChannelCommendFragmentListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ZakerFeed zakerFeed, int id, int position) {
                //  详情点击
                JSONObject jSONObject = new JSONObject();
                // Only the analytics copy of the URL is cut to 255 characters; navigation still
                // uses the full feed object.
                String feed_url = zakerFeed.full_feed_url;
                if (feed_url != null && feed_url.length() > 255) {
                    feed_url = zakerFeed.full_feed_url.substring(0, 255);
                }
                try {
                    // property1 holds the URL for from_type 4 or 5 and the feed_id for any other
                    // value.
                    jSONObject.put("property1", zakerFeed.from_type == 4 || zakerFeed.from_type == 5 ? feed_url : zakerFeed.feed_id);
                    jSONObject.put("property2", zakerFeed.previous_feed);
                    jSONObject.put("property3", zakerFeed.next_feed);
                    jSONObject.put("property4", zakerFeed.general_type);
                } catch (JSONException e) {
                    MJLogger.e("ChannelRommendFragment",e);
                }

                // -1 stands for no city when areaInfo is absent.
                int cityId = -1;
                if (areaInfo != null) {
                    cityId = areaInfo.cityId;
                }
                // fromType 1 logs the NEW_ event family and any other value the plain family; a
                // feed tagged 本地 first adds a local click event keyed by city id, then the
                // category click keyed by categoryId.
                if (fromType == 1) {
                    if (!TextUtils.isEmpty(zakerFeed.tag_new) && "本地".equals(zakerFeed.tag_new)) {
                        EventManager.getInstance().logEventWithJson(EVENT_TAG.FEEDS_CATEGORYL_NEW_LOCAL_CLICK, cityId + "", jSONObject);
                    }
                    EventManager.getInstance().logEventWithJson(EVENT_TAG.FEEDS_CATEGORYL_NEW_CLICK, categoryId+"",jSONObject);
                } else {
                    if (!TextUtils.isEmpty(zakerFeed.tag_new) && "本地".equals(zakerFeed.tag_new)) {
                        EventManager.getInstance().logEventWithJson(EVENT_TAG.FEEDS_CATEGORYL_LOCAL_CLICK, cityId + "", jSONObject);
                    }
                    EventManager.getInstance().logEventWithJson(EVENT_TAG.FEEDS_CATEGORYL_CLICK , categoryId + "", jSONObject);
                }
                // Operation-recommended feeds (reco_type 1) add one more event keyed by feed id.
                if (zakerFeed.reco_type == 1) {
                    EventManager.getInstance().logEventWithJson(EVENT_TAG.FEEDS_CATEGORYL_OPERATION_CLICK, zakerFeed.feed_id + "", jSONObject);
                }
                
                // Id 10 opens the topic screen by class name with the feed's id as a string extra,
                // bypassing the wapType routing below.
                if(10 == id){
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(getContext(),"com.dradenix.forum.ui.TopicActivity"));
                    intent.putExtra("topic_id", String.valueOf(zakerFeed.id));
                    getContext().startActivity(intent);
                }else {
                    // Null feedExpand, wapType 0 and any value outside 1 to 3 open the feed
                    // itself; 1 opens the feed's third-party page; 2 opens thirdUrl externally; 3
                    // hands thirdUrl to GoToCreditPage.
                    FeedExpand feedExpand = zakerFeed.feedExpand;
                    if (feedExpand == null) {
                        openFeed(zakerFeed, true);
                    } else if (feedExpand.wapType == 0) {
                        openFeed(zakerFeed, true);
                    } else if (feedExpand.wapType == 1) {
                        openThirdUrl(zakerFeed);
                    } else if (feedExpand.wapType == 2) {
                        openExternalUrl(feedExpand.thirdUrl);
                    } else if (feedExpand.wapType == 3) {
                        new GoToCreditPage().openDuibaUrl(feedExpand.thirdUrl, getActivity());
                    } else {
                        openFeed(zakerFeed, true);
                    }
                }

                // Feeds with show_type -2 are not reported; show_type 7 or 9 counts as video, and
                // the report type is 4004 for fromType 0 and 4007 for anything else.
                if (zakerFeed != null && zakerFeed.show_type != -2) {
                    boolean isVideo = (zakerFeed.show_type == 7 || zakerFeed.show_type == 9);
                    int reportType = fromType == 0 ? 4004 : 4007;
                    StatReportManager.getInstance().reportFeedClick(zakerFeed.full_feed_url, reportType, isVideo);
                }
                // The redraw waits 500 ms after navigation starts, so the list picks up the
                // clicked flag.
                zakerFeed.clicked = true;
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 500);
            }
        });
    }

    @Override
    void onLoadComplete() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Status messages appear as the list's footer text rather than as a toast.
     */
    @Override
    void showToast(String toast) {
        ((ChannelCommendFragmentListAdapter)adapter).setFooterText(toast);
    }

    @Override
    protected void onFeedsLoaded(int actionType) {
        // For actionType 0 or 1, feeds are appended. For 2, 3 or 4, they are inserted at index 8,
        // and only when the list already has 8 items. Each add(8, feed) pushes earlier inserts down.
        // For example, pending [A, B] and cached [C, D] end up from index 8 as D, C, B, A.
        if (actionType == 0 || actionType == 1) {
            // 追加到列表末尾
            for (ZakerFeed feed : pendingFeeds) {
                // Each appended feed is tagged by source: 101 for pending feeds, 102 for cached
                // ones.
                feed.show_type = 101;
                feedList.add(feed);
            }
            for (ZakerFeed feed : cachedFeeds) {
                feed.show_type = 102;
                feedList.add(feed);
            }
        }else if(actionType == 2 || actionType == 3 || actionType == 4){
            // 列表至少有8条时插入到下标8的位置
            if(feedList.size() >= 8){
                for (ZakerFeed feed : pendingFeeds) {
                    feed.show_type = 101;
                    feedList.add(8, feed);
                }
                for (ZakerFeed feed : cachedFeeds) {
                    feed.show_type = 102;
                    feedList.add(8, feed);
                }
            }
        }
        // Both buffers are cleared in every case, so feeds are dropped for action types 2 to 4
        // when the list has fewer than 8 items, and for any action type outside 0 to 4.
        pendingFeeds.clear();
        cachedFeeds.clear();
    }

    /**
     * Redraws after the base class has updated the comment count.
     */
    @Override
    public void updateCommentCount(UpdateCommentCountEvent event) {
        super.updateCommentCount(event);
        adapter.notifyDataSetChanged();
    }
}
