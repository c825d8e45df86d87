package com.dradenix.mjweather.feed.cards;

import android.content.Context;

import com.dradenix.http.fdsapi.entity.cards.FeedBean;

/**
 * Small-picture video holder; its context opens the video detail page.
 */
public class VideoSmallPicViewHolder extends BaseFeedViewHolder<FeedBean> {
  Context context;
}
