package com.dradenix.mjweather.feed.cards;

import android.content.Context;

import com.dradenix.http.fdsapi.entity.cards.FeedBean;

/**
 * Stream holder; its context opens article detail.
 */
public class StreamViewHolder extends BaseFeedViewHolder<FeedBean> {
  Context context;
}
