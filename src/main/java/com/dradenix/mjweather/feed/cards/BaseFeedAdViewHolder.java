/*
 * Binds the base feed view holder to FeedAdCard and adds nothing else.
 */
package com.dradenix.mjweather.feed.cards;

import android.view.View;

import com.dradenix.http.fdsapi.entity.cards.FeedAdCard;

public class BaseFeedAdViewHolder extends BaseFeedViewHolder<FeedAdCard> {
    public BaseFeedAdViewHolder(View itemView) {
        super(itemView);
    }
}
