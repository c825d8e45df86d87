/*
 * Click handling for large video cards, in the same steps as the small-picture card: log the ids,
 * open the video detail, mark the item as clicked, and recolor the title.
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

public class VideoViewHolder extends BaseFeedViewHolder<FeedBean> {
  Context context;

  public VideoViewHolder(View itemView) {
    super(itemView);
  }

  static class VideoClickListener implements View.OnClickListener {
    FeedBean feed;
    VideoTag tag;
    VideoViewHolder holder;

    @Override
    public void onClick(View v) {
      // feed, tag and holder must be set before a permitted click, because all three are
      // dereferenced.
      if (EventUtils.allowClick()) {
        JSONObject object = new JSONObject();
        try {
          object.put("property1", feed.feed_id);
          object.put("property2", feed.previous_feed_id);
          object.put("property3", feed.next_feed_id);
        } catch (JSONException e) {
          // A failed put does not abort the click; the event below still fires.
          MJLogger.e("VideoViewHolder", e);
        }
        EventManager.getInstance().onEventWithParams(EVENT_TAG.FEEDS_INDEX_CLICK, feed.feed_id + "", object);
        // holder.context must be set, because it is passed in as the context for opening the
        // detail.
        holder.openVideoDetail(holder.context, feed);
        feed.clicked = true;
        tag.title.setTextColor(0x4DFFFFFF);
      }
    }
  }
}
