/*
 * Click handling for news cards. The top-more listener opens the channel screen at category 0. The
 * big-banner listener logs the banner id, opens the feed detail, and marks the item as clicked.
 */
package com.dradenix.mjweather.feed.cards;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dradenix.http.fdsapi.entity.cards.FeedBean;
import com.dradenix.mjweather.feed.ZakerRootActivity;
import com.dradenix.mjweather.feed.utils.EventUtils;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsViewHolder extends BaseFeedViewHolder<FeedBean> {
  Context context;

  public NewsViewHolder(View itemView) {
    super(itemView);
  }

  static class TopMoreClickListener implements View.OnClickListener {
    /**
     * onClick reads holder.context, so this must be set before any click.
     */
    NewsViewHolder holder;

    @Override
    public void onClick(View v) {
      if (EventUtils.allowClick()) {
        Intent i = new Intent(holder.context, ZakerRootActivity.class);
        // This is the same key and value that the manager card passes through a Bundle.
        i.putExtra("target_channel_categoryid", 0);
        holder.context.startActivity(i);
        EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_INDEX_TOP_MORE_CLICK);
      }
    }
  }

  static class BigBannerClickListener implements View.OnClickListener {
    FeedBean feed;
    NewsTag tag;
    NewsViewHolder holder;

    @Override
    public void onClick(View v) {
      // feed, tag and holder must all be set before a click, because each of them is dereferenced
      // below.
      if (EventUtils.allowClick()) {
        JSONObject object = new JSONObject();
        try {
          object.put("property1", feed.banner_id);
        } catch (JSONException e) {
          MJLogger.e("NewsViewHolder", e);
        }
        // The event is logged before navigation, so it is recorded even if opening the detail
        // fails.
        EventManager.getInstance().logEventWithJson(EVENT_TAG.FEEDS_INDEX_BIG_CLICK, "", object);
        holder.openFeedDetail(holder.context, feed);
        // The flag changes the shared feed item itself, and the title recolor applies the same
        // change to this row at once.
        feed.clicked = true;
        tag.title.setTextColor(0x4DFFFFFF);
      }
    }
  }
}
