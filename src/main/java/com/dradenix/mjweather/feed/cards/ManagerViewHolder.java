/*
 * A view holder for the feed's manager card. Its more-click listener opens the feed channel screen
 * with category id 0 and logs a click event.
 */
package com.dradenix.mjweather.feed.cards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradenix.http.fdsapi.entity.cards.FeedBean;
import com.dradenix.mjweather.feed.ZakerRootActivity;
import com.dradenix.mjweather.feed.utils.EventUtils;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class ManagerViewHolder extends BaseFeedViewHolder<FeedBean> {
  Context context;

  public ManagerViewHolder(View itemView) {
    super(itemView);
  }

  static class MoreClickListener implements View.OnClickListener {

    /**
     * This must be set, with a context, before a click arrives, because onClick reads
     * holder.context.
     */
    ManagerViewHolder holder;

    @Override
    public void onClick(View v) {
      // EventUtils.allowClick gates the whole handler, so a refused click neither navigates nor
      // logs.
      if (EventUtils.allowClick()) {
        Intent i = new Intent(holder.context, ZakerRootActivity.class);
        // The 5 is only the bundle's initial capacity; it holds one entry here.
        Bundle bundle = new Bundle(5);
        bundle.putInt("target_channel_categoryid", 0);
        i.putExtras(bundle);
        holder.context.startActivity(i);
        EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_INDEX_MORE_CLICK);
      }
    }
  }
}
