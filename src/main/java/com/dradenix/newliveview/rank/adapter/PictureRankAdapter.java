/*
 * Lists Rank entries, each drawn by a PictureRankItemView, followed by one footer row that shows
 * load status. Picture, follow-button and face clicks in a row are forwarded to an optional
 * CommonCallBack, so the host decides what they do. The constructor registers with the default
 * EventBus, and the adapter updates is_concern on matching ranks when an AttentionEvent arrives.
 * The owner must call unregisterEventBus when done, because the bus keeps a reference to
 * registered subscribers.
 */
package com.dradenix.newliveview.rank.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.FooterView;
import com.dradenix.http.snsforum.entity.Rank;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.newliveview.base.view.AttentionButton;
import com.dradenix.newliveview.rank.AttentionEvent;
import com.dradenix.newliveview.rank.view.PictureRankItemView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PictureRankAdapter extends AbsRecyclerAdapter {
    /**
     * Passed to each row's setEmphasis on every bind, since holders are recycled; defaults to
     * true.
     */
    private boolean attentionEnabled = true;
    private List<Rank> rankList = new ArrayList<>();
    /**
     * Footer status code: 1 at first and after a load-more page, otherwise 4.
     */
    private int footerState = 1;
    private CommonCallBack callBack;

    public PictureRankAdapter(Context context) {
        super(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public int getItemCount() {
        // A footer is added only when at least one rank exists: 3 ranks give 4 items, with the
        // footer at position 3.
        return rankList == null || rankList.size() == 0 ? 0 : rankList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index rankList.size(); there is no header, so row positions index the
        // list directly.
        return position == rankList.size() ? 1 : 0;
    }

    /**
     * Unlike clearRanks, this refreshes the whole list.
     */
    public void addRanks(List<Rank> ranks, boolean isLoadMore) {
        if (ranks != null) {
            rankList.addAll(ranks);
        }
        this.footerState = isLoadMore ? 1 : 4;
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the caller must refresh, or call addRanks, which does.
     */
    public void clearRanks() {
        if (rankList != null) {
            rankList.clear();
        }
    }

    public int getRankCount() {
        return rankList == null ? 0 : rankList.size();
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Redraws only the footer, and is skipped when the list is empty and no footer exists.
     */
    public void setFooterState(int state) {
        this.footerState = state;
        if (getItemCount() > 1) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            viewHolder.footerView.updateStatus(footerState);
        } else {
            Holder viewHolder = (Holder) holder;
            viewHolder.pictureItemView.setEmphasis(attentionEnabled);

            Rank rank = rankList.get(position);
            viewHolder.pictureItemView.bindData(rank);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer is inflated with a null parent; rows are inflated against the parent with
        // attachToRoot false.
        return viewType == 1 ? new FooterViewHolder(inflater.inflate(R.layout.item_piclist_footer, null)) : new Holder(inflater.inflate(R.layout.item_picture_rank, parent, false));
    }

    public void setCallBack(CommonCallBack callBack) {
        this.callBack = callBack;
    }

    public void setAttentionEnabled(boolean attentionEnabled) {
        this.attentionEnabled = attentionEnabled;
    }

    /**
     * Delivered on the main thread so the adapter can be notified directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAttentionEvent(AttentionEvent event) {
        if (rankList != null) {
            for (Rank rank : rankList) {
                // Ids are compared by subtraction. Every matching rank is updated, and each match
                // triggers a full refresh.
                if (rank.sns_id - event.snsId == 0) {
                    rank.is_concern = event.concerned;
                    notifyDataSetChanged();
                }
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        private final FooterView footerView;

        public FooterViewHolder(View view) {
            super(view);
            footerView = (FooterView) view.findViewById(R.id.v_footer);
            footerView.setTextColor(R.color.c_999999);
            footerView.setTextSize(14);
            footerView.updateStatus(1);
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        private PictureRankItemView pictureItemView;

        public Holder(View view) {
            super(view);
            pictureItemView = (PictureRankItemView) view.findViewById(R.id.item);
            // Each method checks callBack at click time, so setCallBack may be called after rows
            // exist.
            pictureItemView.setCustomClickListener(new PictureRankItemView.CustomClickListener() {
                @Override
                public void onPictureClick(int index, ArrayList<ThumbPictureItem> thumbPictureItems) {
                    if (callBack != null) {
                        callBack.onPictureClicked(index, thumbPictureItems);
                    }
                }

                @Override
                public void onAttentionClick(final AttentionButton attentionButton, Rank rank) {
                    if (callBack != null) {
                        callBack.onAttentionClicked(attentionButton, rank);
                    }
                }

                @Override
                public void onFaceClick(Rank rank) {
                    if (callBack != null) {
                        callBack.onRankClicked(rank);
                    }
                }
            });
        }
    }


    /**
     * Implemented by the host to handle row picture, follow-button and face clicks.
     */
    public interface CommonCallBack {
        void onPictureClicked(int index, ArrayList<ThumbPictureItem> item);

        void onAttentionClicked(AttentionButton attentionButton, Rank rank);

        void onRankClicked(Rank rank);
    }
}
