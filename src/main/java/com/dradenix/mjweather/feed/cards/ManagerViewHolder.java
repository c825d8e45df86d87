package com.dradenix.mjweather.feed.cards;

import android.content.Context;

import com.dradenix.http.fdsapi.entity.cards.FeedBean;

/**
 * Holder for the "more" entry; its context starts the channel activity.
 */
public class ManagerViewHolder extends BaseFeedViewHolder<FeedBean> {
  Context context;
}
