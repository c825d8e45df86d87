/*
 * Base view holder for feed cards that can open a detail screen for a feed: the two
 * package-private helpers pick an activity by class name, and openDetail passes the feed's feed_id
 * under the key feeddetail_feed_id.
 */
package com.dradenix.mjweather.feed.cards;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.fdsapi.entity.cards.BaseCard;
import com.dradenix.http.fdsapi.entity.cards.FeedBean;

public class BaseFeedViewHolder<E extends BaseCard> extends RecyclerView.ViewHolder {

    protected BaseFeedViewHolder(View itemView) {
        super(itemView);
    }

    void openFeedDetail(Context context, FeedBean feed) {
        openDetail(context, "com.dradenix.mjweather.feed.FeedDetailsActivity", feed);
    }

    void openVideoDetail(Context context, FeedBean feed) {
        openDetail(context, "com.dradenix.mjweather.feed.VideoDetailsActivity", feed);
    }

    private void openDetail(Context context, String activity, FeedBean feed) {
        // The class name is resolved within the package of the given context.
        Intent intent = new Intent().setClassName(context, activity);
        intent.putExtra("feeddetail_feed_id", feed.feed_id);
        context.startActivity(intent);
    }
}
