/*
 * Click handling for ordinary stream cards. It logs the feed id with its previous and next ids,
 * opens the detail, recolors whichever title view the layout uses, and logs an extra event for
 * items whose tag_new matches a fixed string.
 */
package com.dradenix.mjweather.feed.cards;

import android.content.Context;
import android.view.View;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.fdsapi.entity.cards.FeedBean;
import com.dradenix.mjweather.feed.utils.EventUtils;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamViewHolder extends BaseFeedViewHolder<FeedBean> {
  Context context;

  public StreamViewHolder(View itemView) {
    super(itemView);
  }

  static class FeedClickListener implements View.OnClickListener {
    FeedBean feed;
    StreamTag tag;
    StreamViewHolder holder;

    @Override
    public void onClick(View v) {
      if (EventUtils.allowClick()) {
        JSONObject object = new JSONObject();
        try {
          object.put("property1", feed.feed_id);
          object.put("property2", feed.previous_feed_id);
          object.put("property3", feed.next_feed_id);
        } catch (JSONException e) {
          MJLogger.e("StreamViewHolder", e);
        }
        // The feed id is turned into a string for the event value, and the JSON holds the
        // neighbouring ids.
        EventManager.getInstance().onEventWithParams(EVENT_TAG.FEEDS_INDEX_CLICK, feed.feed_id + "", object);
        holder.openFeedDetail(holder.context, feed);
        feed.clicked = true;
        // Three or more icons use the multi-picture title: 3 icons gives multiPicTitle and 2 gives
        // title. feed_icon_list must not be null.
        if (feed.feed_icon_list.size() > 2) {
          tag.multiPicTitle.setTextColor(0x4DFFFFFF);
        } else {
          tag.title.setTextColor(0x4DFFFFFF);
        }
        // Calling equals on the literal means a null tag_new simply fails the test.
        if ("\u672c\u5730".equals(feed.tag_new)) {
          AreaInfo areaInfo = MJAreaManager.getCurrentArea();
          EventManager.getInstance()
              .onEventWithValue(EVENT_TAG.FEEDS_INDEX_LOCAL_CLICK, "" + (areaInfo != null ? areaInfo.cityId : -1));
        }
      }
    }
  }
}
