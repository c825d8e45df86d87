/*
 * Shows RankNew entries in a RecyclerView under a poster header built from the first entry.
 * setRanks replaces the list and refreshes everything. onBindViewHolder sends position 0 to the
 * header and every other position p to a NewPersonRankItemView row showing index p - 1. A tap on
 * the header face or on any row's face opens that user's center through AccountProvider and logs
 * the same statistics event.
 */
package com.dradenix.newliveview.rank.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.entity.RankNew;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.rank.view.NewPersonRankItemView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;

import java.util.List;

/**
 * A header built from the first rank, then one row per rank. n ranks (n > 0) give n + 1 items, so the
 * first rank appears both in the header and as row 1.
 */
public class NewRankAdapter extends AbsRecyclerAdapter {
    /**
     * Caller's list, held by reference; null or empty means no items at all, not even the header.
     */
    private List<RankNew> rankList;

    public NewRankAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return rankList == null || rankList.isEmpty() ? 0 : rankList.size() + 1;
    }

    public void setRanks(List<RankNew> ranks) {
        this.rankList = ranks;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            HeaderHolder viewHolder = (HeaderHolder) holder;
            RankNew headRank = rankList.get(0);
            String nick = headRank.nick;
            // A blank nick falls back to a display name derived from sns_id.
            if (TextUtils.isEmpty(nick)) {
                nick = GlobalUtils.getDisplayName(headRank.sns_id);
            }
            // occupy_cover is a format string that takes the nick as its argument.
            viewHolder.posterText.setText(DeviceTool.getResources().getString(R.string.occupy_cover, nick));

            ImageUtils.loadImageRgb565WithPlaceholder(context, headRank.face, viewHolder.faceView, R.drawable.default_user_face_male);
            viewHolder.faceView.setCertificateType(headRank.offical_type);
            // Requests the poster at the portrait width by that width times 1.9230769; a 1080px
            // width gives a 2076px height.
            ImageUtils.loadImageResizedWithPlaceholder(
                    context, headRank.bg_url, viewHolder.posterImage, DeviceTool.getPortraitWidth() , (int)(DeviceTool.getPortraitWidth() * 1.9230769f ), R.drawable.user_orange_background);
        } else {
            Holder viewHolder = (Holder) holder;
            RankNew rank = rankList.get(position - 1);
            viewHolder.personItemView.bindData(rank);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header is inflated against its parent with attachToRoot false, so the RecyclerView's
        // layout params apply; rows are built in code.
        return viewType == 0 ? new HeaderHolder(inflater.inflate(R.layout.header_rank_new_person, parent, false)) : new Holder(new NewPersonRankItemView(context));
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        private ImageView posterImage;
        private CertificateRoundImageView faceView;
        private TextView posterText;

        public HeaderHolder(View view) {
            super(view);
            posterImage = (ImageView) view.findViewById(R.id.iv_poster);
            faceView = (CertificateRoundImageView) view.findViewById(R.id.iv_face);
            posterText = (TextView) view.findViewById(R.id.tv_poster);
            // Reads rankList.get(0) at click time, so it follows the current list rather than the
            // list at bind time.
            faceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RankNew rank = rankList.get(0);
                    AccountProvider.getInstance().startUserCenter(context, rank.sns_id);
                    EventManager.getInstance().logEvent(EVENT_TAG.NEWLIVEVIEW_NEWLIST_INDEX_HEAD_CLICK);
                }
            });
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) posterImage.getLayoutParams();
            // Poster height is 52% of the portrait width, for example 561px on a 1080px screen.
            params.height = (int) (DeviceTool.getPortraitWidth() * 0.52f);
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        private NewPersonRankItemView personItemView;

        public Holder(View view) {
            super(view);
            personItemView = (NewPersonRankItemView) view;
            // Row taps do nothing; only face taps navigate.
            personItemView.setCustomClickListener(new NewPersonRankItemView.CustomClickListener() {
                @Override
                public void onItemClick() {
                }

                @Override
                public void onFaceClick(Context context, long snsId) {
                    AccountProvider.getInstance().startUserCenter(context, snsId);
                    EventManager.getInstance().logEvent(EVENT_TAG.NEWLIVEVIEW_NEWLIST_INDEX_HEAD_CLICK);
                }
            });
        }
    }
}
