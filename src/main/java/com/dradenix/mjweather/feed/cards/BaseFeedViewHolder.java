package com.dradenix.mjweather.feed.cards;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.fdsapi.entity.cards.BaseCard;

public class BaseFeedViewHolder<E extends BaseCard> extends RecyclerView.ViewHolder {

    protected BaseFeedViewHolder() {
        // A null itemView is passed up; RecyclerView.ViewHolder rejects null, so this constructor
        // cannot create a working holder.
        super(null);
    }
}
