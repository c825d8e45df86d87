/*
 * Click handling for small-picture video cards. A click logs the feed id with its previous and
 * next ids, opens the video detail, and recolors the title to match the feed being marked as
 * clicked.
 */
package com.dradenix.mjweather.feed.cards;

import android.content.Context;
import android.view.View;

import com.dradenix.http.fdsapi.entity.cards.FeedBean;
import com.dradenix.mjweather.feed.utils.EventUtils;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSmallPicViewHolder extends BaseFeedViewHolder<FeedBean> {
  Context context;

  public VideoSmallPicViewHolder(View itemView) {
    super(itemView);
  }

  static class VideoClickListener implements View.OnClickListener {
    FeedBean feed;
    VideoTag tag;
    VideoSmallPicViewHolder holder;

    @Override
    public void onClick(View v) {
      // Clicks refused by allowClick do nothing, so the event is neither logged nor repeated.
      if (EventUtils.allowClick()) {
        JSONObject object = new JSONObject();
        try {
          object.put("property1", feed.feed_id);
          object.put("property2", feed.previous_feed_id);
          object.put("property3", feed.next_feed_id);
        } catch (JSONException e) {
          MJLogger.e("VideoSmallPicViewHolder", e);
        }
        EventManager.getInstance().onEventWithParams(EVENT_TAG.FEEDS_INDEX_CLICK, feed.feed_id + "", object);
        // This opens the video detail, not the feed detail that the stream and news cards open.
        holder.openVideoDetail(holder.context, feed);
        feed.clicked = true;
        // This row has only a single title view, so no check on the number of icons is made here.
        tag.title.setTextColor(0x4DFFFFFF);
      }
    }
  }
}
