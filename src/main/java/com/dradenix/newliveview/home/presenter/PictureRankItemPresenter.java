/*
 * Drives one picture-rank card on the home list, filling its content layout with one item view per
 * Rank. It reuses item views from a pool that a pool thread may fill. listType selects the
 * official-list events (1) or the authentication-list events (3) and is passed to the rank screen.
 * sourceType, set on each bind, selects the attention events. The presenter registers on the event
 * bus in its constructor and updates matching items when an AttentionEvent reports a follow
 * change. unregisterBus must be called to stop receiving those events.
 */
package com.dradenix.newliveview.home.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.orientation.OrientationViewHolder;
import com.dradenix.bus.Bus;
import com.dradenix.http.snsforum.entity.Rank;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.view.AttentionButton;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.newliveview.rank.AttentionEvent;
import com.dradenix.newliveview.rank.ui.RankActivity;
import com.dradenix.newliveview.rank.view.PictureRankItemView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PictureRankItemPresenter extends AbsHomePresenter {
    /**
     * Shared between preloadItemViews on a pool thread and bindViewHolder on the caller's thread.
     * Both add under a lock on this list.
     */
    public List<PictureRankItemView> itemViews = new ArrayList<>();
    /**
     * Null until setRanks. While it is null, bindViewHolder draws nothing and leaves the presenter
     * unloaded.
     */
    private List<Rank> ranks;
    /**
     * Fixed at construction and sent to the rank screen under "key_position". Values other than 1
     * and 3 log no list-specific events.
     */
    private int listType;
    /**
     * Set on every bindViewHolder call. Only 6, which logs authentication-list events, and 7,
     * which logs official-list events, produce attention events.
     */
    private int sourceType;
    /**
     * Static, so it is shared by all instances and grows whenever any presenter creates a view
     * during bind. It sets both how many views preload builds and how many pooled slots bind may
     * reuse.
     */
    private static int itemViewCount = 2;

    public PictureRankHolder pictureHolder;

    public PictureRankItemPresenter(Context context, int type) {
        super(context, null);
        this.listType = type;
        Bus.getInstance().register(this);
    }

    public class PictureRankHolder extends OrientationViewHolder {
        private TextView titleView;
        private LinearLayout contentLayout;

        public PictureRankHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.content);
            // The check-more button opens the rank screen only when Utils.isFastClick() returns
            // true.
            itemView.findViewById(R.id.fl_check_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastClick()) {
                        openRankActivity();
                    }
                }
            });
        }
    }

    /**
     * With no network only a toast is shown. A logged-out user is sent to login instead. Otherwise
     * the button toggles on is_concern, and the event value is "1" when following and "2" when
     * cancelling.
     */
    private void handleAttentionClick(AttentionButton button, Rank rank) {
        if (!DeviceTool.isNetworkAvailable()) {
            ToastTool.showStringRes(R.string.no_net_work);
            return;
        }
        if (AccountProvider.getInstance().isLoggedIn()) {
            if (rank.is_concern) {
                button.cancelAttention(rank);
                if (sourceType == 6) {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATIONLIST_ATTENTION_CLICK, "2");
                } else if (sourceType == 7) {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_OFFICIALLIST_ATTENTION_CLICK, "2");
                }
            } else {
                button.addAttention(rank);
                if (sourceType == 6) {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATIONLIST_ATTENTION_CLICK, "1");
                } else if (sourceType == 7) {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_OFFICIALLIST_ATTENTION_CLICK, "1");
                }
            }
        } else {
            AccountProvider.getInstance().startLoginActivity(context);
        }
    }

    /**
     * Logs the more-click event only for list types 1 and 3, after the activity has been started.
     */
    private void openRankActivity() {
        Intent intent = new Intent(context, RankActivity.class);
        Bundle bundle = new Bundle(3);
        bundle.putInt("key_position", listType);
        intent.putExtras(bundle);
        context.startActivity(intent);
        if (listType == 1) {
            // 官方榜--更多 点击
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_OFFICIALLIST_MORE_CLICK);
        } else if (listType == 3) {
            // 认证榜--更多 点击
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATIONLIST_MORE_CLICK);
        }

    }

    /**
     * The picture list and tapped index are handed to the detail screen. The cast below requires
     * the presenter's context to be an Activity.
     */
    private void openPictureDetail(int index, ArrayList<ThumbPictureItem> pictureList) {
        Intent intent = new Intent(context, PictureDetailActivity.class);
        Bundle bundle = new Bundle(5);
        bundle.putParcelableArrayList("extra_data_thumb_picture_list", pictureList);
        bundle.putInt("extra_data_target_position", index);
        intent.putExtras(bundle);

        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activity_open_right_in, R.anim.activity_open_right_out);
    }

    /**
     * Rebuilds the card only while isNeedsLoad() reports true and ranks are set. A null ranks list
     * returns before markLoaded, so a later bind can still draw the card.
     */
    public void bindViewHolder(final Context context, RecyclerView.ViewHolder holder, @StringRes int titleId, boolean emphasis, int type) {
        sourceType = type;
        if (isNeedsLoad()) {
            if (ranks == null) {
                return;
            }
            PictureRankHolder rankHolder = (PictureRankHolder) holder;
            rankHolder.titleView.setText(titleId);
            // 先移除上次view
            rankHolder.contentLayout.removeAllViews();
            for (int i = 0; i < ranks.size(); i++) {
                PictureRankItemView itemView;
                synchronized (itemViews) {
                    // Example: itemViewCount is 2 and preload has added 2 views. With 3 ranks,
                    // indexes 0 and 1 reuse pooled views, and index 2 creates and pools a new
                    // view, raising the count to 3. A later bind of 3 ranks then reuses all three.
                    if (i >= itemViewCount || itemViews.size() <= i) {
                        itemView = new PictureRankItemView(context);
                        itemViews.add(itemView);
                        itemViewCount++;
                    } else {
                        itemView = itemViews.get(i);
                    }
                }
                itemView.setEmphasis(emphasis);
                Rank rank = ranks.get(i);
                itemView.bindData(rank);
                itemView.setTag(rank);
                // Every item except the last shows its trailing space.
                itemView.setSpaceVisible(i != ranks.size() - 1);
                // Each bind installs a fresh listener on the view, replacing any listener from an
                // earlier bind.
                itemView.setCustomClickListener(new PictureRankItemView.CustomClickListener() {
                    @Override
                    public void onAttentionClick(AttentionButton button, Rank rank) {
                        handleAttentionClick(button, rank);
                    }

                    @Override
                    public void onPictureClick(int index, ArrayList<ThumbPictureItem> pictureList) {
                        openPictureDetail(index, pictureList);

                        if (listType == 1) {
                            // 官方榜--图片点击
                            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_OFFICIALLIST_PIC_CLICK);
                        } else if (listType == 3) {
                            // 认证榜--图片点击
                            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATIONLIST_PIC_CLICK);
                        }
                    }

                    @Override
                    public void onFaceClick(Rank rank) {
                        AccountProvider.getInstance().startUserCenter(PictureRankItemPresenter.this.context, rank.sns_id);

                        if (listType == 1) {
                            // 官方榜--头像点击
                            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_OFFICIALLIST_HEAD_CLICK);
                        } else if (listType == 3) {
                            // 认证榜--头像点击
                            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATIONLIST_HEAD_CLICK);
                        }
                    }
                });
                // A pooled view can still be attached to an earlier layout. Android throws
                // IllegalStateException when addView gets a child that already has a parent, so it
                // is detached first.
                ViewGroup parent = (ViewGroup) itemView.getParent();
                if (parent != null) {
                    parent.removeView(itemView);
                }

                rankHolder.contentLayout.addView(itemView);
            }

            // Marked loaded only after every rank has been added, so a bind that threw midway has
            // not set this mark.
            markLoaded();
        }
    }

    /**
     * Logs the list exposure event once per created holder and keeps the holder, so
     * refreshAttentionEvent can reach its items.
     */
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        if (listType == 1) {
            // 官方榜
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_OFFICIALLIST);
        } else if (listType == 3) {
            // 认证榜
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATIONLIST);
        }

        pictureHolder = new PictureRankHolder(inflater.inflate(R.layout.item_picture_rank_home, parent, false));
        return pictureHolder;
    }

    public void setRanks(List<Rank> ranks) {
        this.ranks = ranks;
    }

    public void preloadItemViews() {
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                // This appends views, so running it more than once adds duplicates. The list is
                // filled off the main thread while holding its lock.
                for (int i = 0; i < itemViewCount; i++) {
                    // Each view is constructed outside the lock, so only the append to the list is
                    // serialized with bindViewHolder. The loop bound is re-read from the static
                    // count on every pass.
                    PictureRankItemView view = new PictureRankItemView(context);
                    synchronized (itemViews) {
                        itemViews.add(view);
                    }
                }
            }
        }, ThreadType.NORMAL_THREAD, ThreadPriority.NORMAL);
    }

    /**
     * 监听AttentionEvent事件
     *
     * @param event 回调信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAttentionEvent(final AttentionEvent event) {
        // Delivered on the main thread. Does nothing until createViewHolder has stored a holder.
        if (pictureHolder == null || pictureHolder.contentLayout == null) {
            return;
        }
        int count = pictureHolder.contentLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = pictureHolder.contentLayout.getChildAt(i);
            if (view == null || !(view instanceof PictureRankItemView)) {
                continue;
            }
            PictureRankItemView itemView = (PictureRankItemView) view;
            Rank rank = (Rank) itemView.getTag();
            // Matches on sns_id and changes only items whose follow state differs. The tag is the
            // same Rank object as in ranks, so that list is updated too.
            if (rank.sns_id - event.snsId == 0 && rank.is_concern != event.concerned) {
                rank.is_concern = event.concerned;
                itemView.bindData(rank);
            }
        }
    }

    public void unregisterBus() {
        Bus.getInstance().unregister(this);
    }
}
