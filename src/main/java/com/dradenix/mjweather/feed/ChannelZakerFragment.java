/*
 * Shows one feed channel as a vertical list and routes item taps. initViews builds the list
 * adapter from the base fragment's banner, top and feed lists. The adapter's click listener logs
 * analytics, opens the feed according to its expand type, reports the click and redraws the list
 * after a delay. onLoadComplete and updateCommentCount redraw the adapter, and showToast writes
 * messages into the adapter's footer. onResume logs a local-feed exposure event when the base
 * class has flagged local content.
 */
package com.dradenix.mjweather.feed;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.credit.util.GoToCreditPage;
import com.dradenix.http.fdsapi.entity.FeedExpand;
import com.dradenix.mjad.statistics.StatReportManager;
import com.dradenix.mjweather.feed.adapter.ChannelZakerFragmentListAdapter;
import com.dradenix.mjweather.feed.data.ZakerFeed;
import com.dradenix.mjweather.feed.event.UpdateCommentCountEvent;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * fds zaker频道 fragment
 */
public class ChannelZakerFragment extends ChannelBaseFragment {

    @Override void initViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // fromType goes to the adapter and also decides, in the click handler, between the NEW and
        // the plain event tags.
        adapter = new ChannelZakerFragmentListAdapter(getActivity(), bannerFeeds, topFeeds, feedList, fromType);
        recyclerView.setAdapter(adapter);

        ((ChannelZakerFragmentListAdapter) adapter).setOnItemClickListener(new ChannelZakerFragmentListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ZakerFeed zakerFeed, int position, int tab) {
                // Holds the city id of the current area, or -1 when areaInfo is null; it is the
                // event parameter for local-tag clicks.
                int articleId = -1;

                JSONObject jsonObject = new JSONObject();
                try {
                    // For from_type 4 or 5 the full URL identifies the article, otherwise the feed
                    // id does. A JSON failure is only logged, and the events below are still sent
                    // with whatever was already put.
                    jsonObject.put("property1", zakerFeed.from_type == 4 || zakerFeed.from_type == 5 ? zakerFeed.full_feed_url : zakerFeed.feed_id);
                    jsonObject.put("property2", zakerFeed.previous_feed);
                    jsonObject.put("property3", zakerFeed.next_feed);
                    jsonObject.put("property4", zakerFeed.general_type);
                } catch (JSONException e) {
                    MJLogger.e("ChannelZakerFragment", e);
                }

                if (areaInfo != null) {
                    articleId = areaInfo.cityId;
                }
                // fromType 1 logs the NEW variant of each event and any other value logs the plain
                // one. A feed tagged 本地 logs a local-click event keyed by city id in addition to
                // the category click keyed by categoryId.
                if (fromType == 1) {
                    if (!TextUtils.isEmpty(zakerFeed.tag_new) && "本地".equals(zakerFeed.tag_new)) {
                        EventManager.getInstance().logEventWithJson(EVENT_TAG.FEEDS_CATEGORYL_NEW_LOCAL_CLICK, "" + articleId, jsonObject);
                    }
                    EventManager.getInstance().logEventWithJson(EVENT_TAG.FEEDS_CATEGORYL_NEW_CLICK, "" + categoryId, jsonObject);
                } else {
                    if (!TextUtils.isEmpty(zakerFeed.tag_new) && "本地".equals(zakerFeed.tag_new)) {
                        EventManager.getInstance().logEventWithJson(EVENT_TAG.FEEDS_CATEGORYL_LOCAL_CLICK, "" + articleId, jsonObject);
                    }
                    EventManager.getInstance().logEventWithJson(EVENT_TAG.FEEDS_CATEGORYL_CLICK, "" + categoryId, jsonObject);
                }
                // Routing by wapType: missing expand data, 0 or any unlisted value opens the feed
                // in-app. 1 opens the third-party URL, 2 opens thirdUrl externally and 3 opens
                // thirdUrl as a credit page.
                if (zakerFeed.feedExpand == null) {
                    openFeed(zakerFeed, false);
                } else {
                    if (zakerFeed.feedExpand.wapType == 0) {
                        openFeed(zakerFeed, false);
                    } else if (zakerFeed.feedExpand.wapType == 1) {
                        openThirdUrl(zakerFeed);
                    } else if (zakerFeed.feedExpand.wapType == 2) {
                        openExternalUrl(zakerFeed.feedExpand.thirdUrl);
                    } else if (zakerFeed.feedExpand.wapType == 3) {
                        new GoToCreditPage().openCreditPage(zakerFeed.feedExpand.thirdUrl, getActivity());
                    } else {
                        openFeed(zakerFeed, false);
                    }
                }

                // Feeds with show_type -2 are marked clicked but get no stat report. show_type 7
                // or 9 is reported as video, and the stat id is 4004 for fromType 0 and 4007
                // otherwise; for example, fromType 1 with show_type 9 reports 4007 as video.
                zakerFeed.clicked = true;
                if (zakerFeed != null && zakerFeed.show_type != -2) {
                    boolean isVideo = zakerFeed.show_type == 7 || zakerFeed.show_type == 9;
                    int statId = fromType == 0 ? 4004 : 4007;
                    StatReportManager.getInstance().reportFeedClick(zakerFeed.full_feed_url, statId, isVideo);
                }
                // Redraws the list 500 ms after the tap, once clicked has been set, so the row can
                // reflect its clicked state.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 500);
            }
        });
    }

    @Override void onLoadComplete() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Messages go into the list footer text instead of a toast.
     */
    @Override
    void showToast(String msg) {
        ((ChannelZakerFragmentListAdapter) adapter).setFooterText(msg);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Exposure counterpart of the local-click events: logged on each resume while hasLocalFeed
        // is set, keyed by city id or -1, with fromType 1 selecting the NEW tag.
        if (hasLocalFeed) {
            int articleId = -1;
            if (areaInfo != null) {
                articleId = areaInfo.cityId;
            }
            if (fromType == 1) {
                EventManager.getInstance().logEventWithParams(EVENT_TAG.FEEDS_CATEGORYL_NEW_LOCAL, "" + articleId);
            } else {
                EventManager.getInstance().logEventWithParams(EVENT_TAG.FEEDS_CATEGORYL_LOCAL, "" + articleId);
            }
        }
    }

    /**
     * Lets the base class handle the event first, then redraws so the new count shows.
     */
    @Override
    public void updateCommentCount(UpdateCommentCountEvent event) {
        super.updateCommentCount(event);
        adapter.notifyDataSetChanged();
    }
}
