/*
 * Shows the video channel as a vertical list using ChannelBaseFragment's shared fields, with the
 * adapter holding feedList itself. A tap logs a category click and a video click that carries the
 * neighbouring feeds' ids, then routes by feedExpand.wapType to the video detail, a third-party
 * page, an external URL or a credit page. It then marks the item clicked, reports the click and
 * redraws 500 ms later.
 */
package com.dradenix.mjweather.feed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.credit.util.GoToCreditPage;
import com.dradenix.http.fdsapi.entity.FeedExpand;
import com.dradenix.mjad.statistics.StatReportManager;
import com.dradenix.mjweather.feed.adapter.ChannelVideoFragmentAdapter;
import com.dradenix.mjweather.feed.data.ZakerFeed;
import com.dradenix.mjweather.feed.event.UpdateCommentCountEvent;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频频道列表
 */
public class ChannelVideoFragment extends ChannelBaseFragment {

    @Override
    void initViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new ChannelVideoFragmentAdapter(getActivity(), feedList);
        recyclerView.setAdapter(adapter);

        ((ChannelVideoFragmentAdapter) adapter).setOnItemClickListener(new ChannelVideoFragmentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ZakerFeed zakerFeed, final ZakerFeed priorFeed, final ZakerFeed nextFeed) {
                JSONObject property = new JSONObject();
                try {
                    // Unlike the recommend list, the URL here goes into property1 without
                    // truncation for from_type 4 or 5.
                    property.put("property1", zakerFeed.from_type == 4 || zakerFeed.from_type == 5 ? zakerFeed.full_feed_url : zakerFeed.feed_id);
                    property.put("property2", zakerFeed.previous_feed);
                    property.put("property3", zakerFeed.next_feed);
                    property.put("property4", zakerFeed.general_type);
                } catch (JSONException e) {
                    MJLogger.e("ChannelVideoFragment",e);
                }

                // A neighbour's id stays 0 when it is missing or has show_type -2, and 0 is left
                // out of video_click, e.g. no prior feed and a next id of 42 yield only property3
                // = 42.
                long priorFeedId = 0;
                long nextFeedId = 0;
                if (priorFeed != null && priorFeed.show_type != -2) {
                    priorFeedId = priorFeed.feed_id;
                }
                if (nextFeed != null && nextFeed.show_type != -2) {
                    nextFeedId = nextFeed.feed_id;
                }
                JSONObject video_click = new JSONObject();
                try {
                    if (priorFeedId > 0) {
                        video_click.put("property2", priorFeedId);
                    }
                    if (nextFeedId > 0) {
                        video_click.put("property3", nextFeedId);
                    }
                } catch (JSONException e) {
                    MJLogger.e("ChannelVideoFragment",e);
                }
                // fromType 1 logs the NEW_ event family and any other value the plain one; each
                // pair logs the category click, then the video click keyed by feed id.
                if (fromType == 1) {
                    EventManager.getInstance().logEventWithJson(EVENT_TAG.FEEDS_CATEGORYL_NEW_CLICK, categoryId + "", property);
                    EventManager.getInstance().logEventWithJson(EVENT_TAG.FEEDS_CATEGORYL_NEW_VIDEO_CLICK, zakerFeed.feed_id + "", video_click);
                } else {
                    EventManager.getInstance().logEventWithJson(EVENT_TAG.FEEDS_CATEGORYL_CLICK, categoryId + "", property);
                    EventManager.getInstance().logEventWithJson(EVENT_TAG.FEEDS_CATEGORYL_VIDEO_CLICK, zakerFeed.feed_id + "", video_click);
                }

                // Null feedExpand, wapType 0 and any value outside 1 to 3 open the video detail; 1
                // opens the feed's third-party page, 2 opens thirdUrl externally, 3 hands thirdUrl
                // to GoToCreditPage.
                FeedExpand feedExpand = zakerFeed.feedExpand;
                if (feedExpand == null) {
                    openVideoDetail(zakerFeed, false);
                } else if (feedExpand.wapType == 0) {
                    openVideoDetail(zakerFeed, false);
                } else if (feedExpand.wapType == 1) {
                    openThirdUrl(zakerFeed);
                } else if (feedExpand.wapType == 2) {
                    openExternalUrl(feedExpand.thirdUrl);
                } else if (feedExpand.wapType == 3) {
                    new GoToCreditPage().openDuibaUrl(feedExpand.thirdUrl, getActivity());
                } else {
                    openVideoDetail(zakerFeed, false);
                }

                zakerFeed.clicked = true;

                // Same reporting rule as the recommend list: show_type -2 is skipped, 7 or 9
                // counts as video, and fromType 0 gives 4004 while anything else gives 4007.
                if (zakerFeed != null && zakerFeed.show_type != -2) {
                    boolean isVideo = (zakerFeed.show_type == 7 || zakerFeed.show_type == 9);
                    int reportType = fromType == 0 ? 4004 : 4007;
                    StatReportManager.getInstance().reportFeedClick(zakerFeed.full_feed_url, reportType, isVideo);
                }


                // The delayed redraw lets the list show the clicked flag after navigation has
                // begun.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                },500);

            }
        });
    }

    @Override
    void onLoadComplete() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Status messages go to the adapter's footer text.
     */
    @Override
    void showToast(String toast) {
        ((ChannelVideoFragmentAdapter) adapter).setFooterText(toast);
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
