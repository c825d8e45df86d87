/*
 * A view holder for an ad card in the feed stream, with a listener that shows or hides the whole
 * row as the ad reports it is visible or gone.
 */
package com.dradenix.mjweather.feed.cards;

import android.view.View;

import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.view.FeedAdView;
import com.dradenix.mjad.enumdata.MojiAdGoneType;

public class FeedStreamAdViewHolder extends BaseFeedAdViewHolder {

  FeedAdView adView;

  public FeedStreamAdViewHolder(View itemView) {
    super(itemView);
  }

  static class AdVisibleListener extends AbsCommonViewVisibleListenerImpl {

    /**
     * This must be set before either callback fires, because both callbacks dereference it.
     */
    FeedStreamAdViewHolder holder;

    protected AdVisibleListener() {
      super(null);
    }

    @Override
    public void onAdVisible() {
      // Both the row and the ad view are switched together, so a gone ad takes no space in the
      // list.
      holder.itemView.setVisibility(View.VISIBLE);
      holder.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdGone(MojiAdGoneType gone) {
      // The kind of gone event is not checked; every kind hides the row in the same way.
      holder.itemView.setVisibility(View.GONE);
      holder.adView.setVisibility(View.GONE);
    }
  }
}
