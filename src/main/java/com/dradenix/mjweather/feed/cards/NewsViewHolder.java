package com.dradenix.mjweather.feed.cards;

import android.content.Context;

import com.dradenix.http.fdsapi.entity.cards.FeedBean;

/**
 * News holder; its context is used both to start activities and to open feed detail.
 */
public class NewsViewHolder extends BaseFeedViewHolder<FeedBean> {
  Context context;
}
