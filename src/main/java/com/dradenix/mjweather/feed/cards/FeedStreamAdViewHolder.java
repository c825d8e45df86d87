package com.dradenix.mjweather.feed.cards;

import com.dradenix.mjad.common.view.FeedAdView;

/**
 * Holder whose item and ad view are shown or hidden together by its visibility listener.
 */
public class FeedStreamAdViewHolder extends BaseFeedAdViewHolder {

  FeedAdView adView;
}
