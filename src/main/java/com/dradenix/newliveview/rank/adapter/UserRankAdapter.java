/*
 * Feeds a RecyclerView with a user ranking list framed by one header row and one footer row.
 * Position 0 shows the rank summary held in rankInfo, the middle positions show entries from
 * rankList, and the last position shows a FooterView whose status comes from footerState. Data
 * arrives through setRankInfo, addRanks and clearRanks, and clicks from rows, header and footer
 * are forwarded to a single OnUserHandlerListener. The constructor subscribes to EventBus so that
 * AttentionEvent updates matching rows, and unregisterEvents has to be called when the list is
 * discarded.
 */
package com.dradenix.newliveview.rank.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.FooterView;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.entity.UserRankResult;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.base.view.AttentionButton;
import com.dradenix.newliveview.rank.AttentionEvent;
import com.dradenix.newliveview.rank.view.UserRankItemView;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserRankAdapter extends AbsRecyclerAdapter {

    /**
     * Stays null until the first addRanks call, and while it is null the adapter reports no items
     * at all, not even the header or footer.
     */
    private List<UserRankResult.UserRank> rankList;
    private UserRankResult.RankInfo rankInfo;
    private OnUserHandlerListener handlerListener;
    /**
     * Status code passed to FooterView.updateStatus. addRanks sets 1 when more pages remain and 4
     * when none remain, and setFooterState can store any other code.
     */
    private int footerState = 1;

    public UserRankAdapter(Context context) {
        super(context);
        // This registration must be balanced by unregisterEvents, or EventBus keeps holding this
        // adapter and keeps delivering AttentionEvent to it.
        EventBus.getDefault().register(this);
    }


    @Override
    public int getItemCount() {
        // One header and one footer surround the ranks. For example, 3 ranks give 5 items, an
        // empty but created list gives 2, and a null list gives 0.
        return rankList == null ? 0 : rankList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // View types are 0 for the header, 1 for a rank row and 2 for the footer. With 3 ranks,
        // position 0 is the header, positions 1 to 3 are rows and position 4 is the footer. With
        // an empty list, position 1 is already the footer.
        if (position == 0) {
            return 0;
        } else if (position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Row positions are shifted by one for the header, so position 1 binds rankList index 0.
        // The casts rely on onCreateViewHolder returning the matching holder class for each view
        // type.
        if (getItemViewType(position) == 2) {
            ((FooterViewHolder) holder).footerView.updateStatus(footerState);
        } else if (getItemViewType(position) == 1) {
            ((RankHolder) holder).bind(rankList.get(position - 1));
        } else if (getItemViewType(position) == 0) {
            ((HeaderHolder) holder).bindData();
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            // With a null parent, the layout_ attributes on the inflated root element are not
            // applied.
            return new FooterViewHolder(inflater.inflate(R.layout.item_piclist_footer, null));
        } else if (viewType == 1) {
            // Rank rows are built in code rather than inflated, and RankHolder casts its view back
            // to UserRankItemView.
            return new RankHolder(new UserRankItemView(context));
        } else {
            return new HeaderHolder(inflater.inflate(R.layout.rv_item_user_rank_header, null));
        }
    }


    /**
     * Appends without sending any change notification, so the view only updates on a later notify.
     * The list is created on first use.
     */
    public void addRanks(List<UserRankResult.UserRank> list, boolean hasMore) {
        if (rankList == null) {
            rankList = new ArrayList<>();
        }
        rankList.addAll(list);
        footerState = hasMore ? 1 : 4;
    }

    /**
     * Keeps the list object, so the header and footer still count after a clear. With rankInfo
     * null, the header binds its no-user-rank state.
     */
    public void clearRanks() {
        if (rankList != null) {
            rankList.clear();
        }
        rankInfo = null;
    }


    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so the notify call is made there. Every row whose sns_id equals the
     * event's snsId gets the new concern flag, and the whole list is redrawn once for each match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAttentionEvent(AttentionEvent event) {
        if (rankList != null) {
            for (UserRankResult.UserRank rank : rankList) {
                if (rank.sns_id - event.snsId == 0) {
                    rank.is_concern = event.concerned;
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Notifies only when the list exists, because getItemCount is then at least 2 and the last
     * position is the footer. With a null list, the state is just stored for the next footer bind.
     */
    public void setFooterState(int state) {
        this.footerState = state;
        if (getItemCount() > 1) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Footer texts, color and click handling are set once when the holder is created, and later
     * binds only change its status.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private final FooterView footerView;

        public FooterViewHolder(View footer) {
            super(footer);
            footerView = footer.findViewById(R.id.v_footer);
            footerView.setTextColor(R.color.c_999999);
            footerView.setTextSize(14);
            footerView.updateStatus(1);
            footerView.setCompeteResId(R.string.user_rank_no_more);
            footerView.setServerFailResId(R.string.load_rank_fail);
            footerView.setNetFailedResId(R.string.load_fail_by_net);
            // Footer clicks go through clickListener, which recognizes them by the v_footer id.
            footerView.setOnClickListener(clickListener);
        }
    }

    //==========viewHolder

    private class RankHolder extends RecyclerView.ViewHolder {
        private UserRankItemView rankItemView;

        public RankHolder(View itemView) {
            super(itemView);
            rankItemView = (UserRankItemView) itemView;
            // All rows share one itemListener, which relays row events to handlerListener.
            rankItemView.setOnUserHandlerListener(itemListener);
        }

        public void bind(UserRankResult.UserRank userRank) {
            rankItemView.bindData(userRank);
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        private CertificateRoundImageView avatarView;
        private TextView nameView;
        private View noRankView;
        private View rankView;
        private TextView rankText;
        private TextView valueText;
        private View noUserRankView;
        private View hasUserRankView;
        private View question1View;
        private View question2View;

        public HeaderHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_face);
            nameView = itemView.findViewById(R.id.tv_name);
            noRankView = itemView.findViewById(R.id.v_no_rank);
            rankView = itemView.findViewById(R.id.view_rank);
            rankText = itemView.findViewById(R.id.tv_rank);
            valueText = itemView.findViewById(R.id.tv_value);
            noUserRankView = itemView.findViewById(R.id.v_no_user_rank);
            hasUserRankView = itemView.findViewById(R.id.v_has_user_rank);
            question1View = itemView.findViewById(R.id.iv_question_1);
            question2View = itemView.findViewById(R.id.iv_question_2);
            question1View.setOnClickListener(clickListener);
            question2View.setOnClickListener(clickListener);
            // Avatar and name clicks open the user page directly inside clickListener, using the
            // sns_id stored as their tag in bindData.
            avatarView.setOnClickListener(clickListener);
            nameView.setOnClickListener(clickListener);
        }

        /**
         * Without rankInfo, only the no-user-rank view shows. With rankInfo, the face, name, rank
         * and contribution are filled in.
         */
        public void bindData() {
            if (rankInfo == null) {
                noUserRankView.setVisibility(View.VISIBLE);
                hasUserRankView.setVisibility(View.GONE);
            } else {
                noUserRankView.setVisibility(View.GONE);
                hasUserRankView.setVisibility(View.VISIBLE);
                ImageUtils.loadFaceImage(context, rankInfo.face, avatarView, R.drawable.default_user_face_male);
                String name = rankInfo.nick;
                if (TextUtils.isEmpty(name)) {
                    // An empty nick falls back to a name derived from sns_id.
                    name = GlobalUtils.getDefaultNick(rankInfo.sns_id);
                }
                nameView.setText(name);
                if (rankInfo.rank_status == 0) { //暂无排名
                    noRankView.setVisibility(View.VISIBLE);
                    rankView.setVisibility(View.GONE);
                } else {
                    noRankView.setVisibility(View.GONE);
                    rankView.setVisibility(View.VISIBLE);
                    rankText.setText(rankInfo.rank + "");
                }
                valueText.setText(rankInfo.contribution + "");
                // The tags carry sns_id for clickListener, which reads them back as a long.
                avatarView.setTag(rankInfo.sns_id);
                nameView.setTag(rankInfo.sns_id);
            }
        }
    }

    //==========listener

    private UserRankItemView.OnUserRankItemListener itemListener = new UserRankItemView.OnUserRankItemListener() {

        // Row avatar clicks go to onFaceClick, whereas header avatar clicks open the user page
        // inside clickListener.
        @Override
        public void onUserClick(long snsId) {
            if (handlerListener != null) {
                handlerListener.onFaceClick(snsId);
            }
        }

        @Override
        public void onAttentionClick(AttentionButton button, UserRankResult.UserRank rank) {
            if (handlerListener != null) {
                handlerListener.onAttentionClick(button, rank);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Handling continues only when Utils.isFastClick returns true and a handler is set.
            // Otherwise the click is dropped, including header avatar and name clicks, which do
            // not use the handler.
            if (!Utils.isFastClick() || handlerListener == null) {
                return;
            }
            int id = view.getId();
            if (id == R.id.iv_face || id == R.id.tv_name) {
                // Unboxes the Long tag set in bindData.
                long snsId = (long) view.getTag();
                AccountProvider.getInstance().startUserCenter(context, snsId);
            } else if (id == R.id.iv_question_1 || id == R.id.iv_question_2) {
                if (handlerListener != null) {
                    handlerListener.onQuestionClick();
                }
            } else if (id == R.id.v_footer) {
                if (handlerListener != null) {
                    handlerListener.onFooterClick();
                }
            }
        }
    };

    /**
     * Receives every user action from the list. Clicks are ignored until one is set through
     * setOnUserHandlerListener.
     */
    public interface OnUserHandlerListener {

        void onFaceClick(long userId);

        void onQuestionClick();

        void onFooterClick();

        void onAttentionClick(AttentionButton button, UserRankResult.UserRank userRank);

    }

    public void setOnUserHandlerListener(OnUserHandlerListener onUserHandlerListener) {
        this.handlerListener = onUserHandlerListener;
    }

    /**
     * Does not notify, so the header picks up the new value on its next bind.
     */
    public void setRankInfo(UserRankResult.RankInfo rankInfo) {
        this.rankInfo = rankInfo;
    }
}
