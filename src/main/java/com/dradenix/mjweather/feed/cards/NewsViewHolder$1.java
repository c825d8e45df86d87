package com.dradenix.mjweather.feed.cards;

import android.content.Intent;
import android.view.View;

import com.dradenix.mjweather.feed.ZakerRootActivity;
import com.dradenix.mjweather.feed.utils.EventUtils;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

/**
 * Top "more" tap that opens the channel root at category 0.
 */
class NewsViewHolder$1 implements View.OnClickListener {
    NewsViewHolder holder;

    @Override
    public void onClick(View v) {
      if (EventUtils.allowClick()) {
        Intent i = new Intent(holder.context, ZakerRootActivity.class);
        // Same extra key and value as the manager entry, so both open the same channel.
        i.putExtra("target_channel_categoryid", 0);
        holder.context.startActivity(i);
        EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_INDEX_TOP_MORE_CLICK);
      }
    }
}
