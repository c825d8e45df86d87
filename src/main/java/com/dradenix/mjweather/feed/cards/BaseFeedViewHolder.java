package com.dradenix.mjweather.feed.cards;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.fdsapi.entity.cards.BaseCard;
import com.dradenix.http.fdsapi.entity.cards.FeedBean;
import com.dradenix.mjweather.feed.AbsDetailsActivity;
import com.dradenix.mjweather.feed.FeedDetailsActivity;
import com.dradenix.mjweather.feed.VideoDetailsActivity;

public class BaseFeedViewHolder<E extends BaseCard> extends RecyclerView.ViewHolder {

    protected BaseFeedViewHolder() {
        // A null itemView is passed up; RecyclerView.ViewHolder rejects null, so this constructor
        // cannot create a working holder.
        super(null);
    }

    void openFeedDetail(Context context, FeedBean feed) {
        openDetail(context, FeedDetailsActivity.class, feed);
    }

    void openVideoDetail(Context context, FeedBean feed) {
        openDetail(context, VideoDetailsActivity.class, feed);
    }

    private void openDetail(Context context, Class<?> activity, FeedBean feed) {
        Intent intent = new Intent(context, activity);
        intent.putExtra(AbsDetailsActivity.FEEDDETAIL_FEED_ID, feed.feed_id);
        context.startActivity(intent);
    }
}
