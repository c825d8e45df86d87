/*
 * Backs a RecyclerView of video comments followed by one footer row that shows paging state and
 * accepts taps to load more. Pages are appended by appendComments, a new comment is prepended by
 * addComment, and replies are added or deleted inside each comment's own reply list. Praise, reply
 * taps and load-more taps are forwarded to OnUserHandlerListener, and logged-out praise opens
 * login instead. footerState is shared by the adapter and FooterViewHolder, and footerHolder is
 * captured when the footer is created so that setFooterState can update it directly.
 */
package com.dradenix.tab.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.http.videotab.entity.VideoComment;
import com.dradenix.http.videotab.entity.VideoCommentResult;
import com.dradenix.http.videotab.entity.VideoReplyComment;
import com.dradenix.mjweather.ipc.view.CommentFooterView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.CommentPraiseView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.CommentView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.LiveViewReplyCommentView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoCommentAdapter extends AbsRecyclerAdapter {
    /**
     * May stay null; every use checks it first, so the actions are then dropped silently.
     */
    private OnUserHandlerListener userHandlerListener;
    /**
     * Null until the first add or append; adapter position i maps to comments.get(i), and the
     * footer sits at comments.size().
     */
    public List<VideoComment> comments;
    private static final int ITEM_TYPE_ITEM = 0;
    private static final int ITEM_TYPE_FOOTER = 1;
    /**
     * Set only when onCreateViewHolder builds a footer, so setFooterState has no effect before the
     * footer row has been created.
     */
    public FooterViewHolder footerHolder;
    // 传给 CommentFooterView.showState 的底部状态
    public int footerState = 3;
    private LiveViewReplyCommentView.OnReplyCommentListener replyCommentListener;

    public VideoCommentAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // Comments plus one footer row, but zero rows when the list is null or empty, which hides
        // the footer too; e.g. 5 comments give 6 rows with the footer at position 5.
        return comments != null && comments.size() != 0 ? comments.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the single position equal to comments.size() can be the footer, since getItemCount
        // never reports more rows than that.
        if (position < comments.size()) {
            return ITEM_TYPE_ITEM;
        } else {
            return ITEM_TYPE_FOOTER;
        }
    }

    public void addComment(VideoComment item) {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        // Inserted at the head so the new comment shows first; nothing is notified here, so the
        // caller has to refresh the view.
        comments.add(0, item);
        // A comment added to an empty list sets the footer to state 4, the same value
        // appendComments uses when no more pages exist.
        if (comments.size() == 1) {
            footerState = 4;
        }
    }

    /**
     * Attaches the reply to the first comment whose id matches; with no match the reply is
     * dropped, and no notify call is made.
     */
    public void addReplyComment(VideoReplyComment replyComment) {
        Iterator<VideoComment> iterator = comments.iterator();
        while (iterator.hasNext()) {
            VideoComment videoComment = iterator.next();
            if (replyComment.getCommentId() - videoComment.getCommentId() == 0L) {
                videoComment.addReplyComment(replyComment);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts rely on onCreateViewHolder having built the holder type that matches
        // getItemViewType.
        if (getItemViewType(position) == ITEM_TYPE_FOOTER) {
            ((FooterViewHolder) holder).updateFooter();
        } else {
            ((CommentViewHolder) holder).bindComment(comments.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_TYPE_FOOTER) {
            viewHolder = new FooterViewHolder(new CommentFooterView(context));
            footerHolder = (FooterViewHolder) viewHolder;
        } else {
            viewHolder = new CommentViewHolder(new CommentView(context));
        }
        return viewHolder;
    }

    /**
     * Pages are added after the existing comments; hasMore picks footer state 3 or 4, and the full
     * refresh makes the footer rebind through updateFooter with that state.
     */
    public void appendComments(VideoCommentResult result, boolean hasMore) {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        comments.addAll(result.comment_list);
        footerState = hasMore ? 3 : 4;
        notifyDataSetChanged();
    }

    /**
     * Neither notifies the view nor resets footerState.
     */
    public void clearComments() {
        if (comments != null) {
            comments.clear();
        }
    }

    /**
     * 删除数据中的评论
     *
     * @param comment_id  评论ID
     * @param reply_id    回复的评论ID
     */
    public void deleteItem(long comment_id, long reply_id) {
        Log.logDebug("deleteItem",reply_id+"  reply_id");
        // Any non-positive reply_id, including 0, is treated as deleting the top-level comment
        // rather than a reply.
        if (reply_id <= 0) {
            //删除评论
            removeComment(comment_id);
        } else {
            //删除回复
            removeReplyComment(comment_id, reply_id);
        }
    }

    /**
     * 删除回复评论
     *
     * @param id          评论ID
     * @param reply_id    回复的评论ID
     */
    private void removeReplyComment(long id, long reply_id) {
        Iterator<VideoComment> iterator;
        VideoComment comment;
        int remove = -1;
        iterator = comments.iterator();
        List<VideoReplyComment> replylist;
        // Tracks the adapter position of the parent comment so only that row is refreshed.
        int position = 0;
        while (iterator.hasNext()) {
            comment = iterator.next();
            //匹配评论ID
            if (comment.comment_id - id == 0) {
                replylist = comment.reply_comment_list;
                //在回复列表中查找并删除匹配的回复
                int index = 0;
                for (VideoReplyComment item : replylist) {
                    if (item.id - reply_id == 0) {
                        remove = index;
                        break;
                    }
                    index++;
                }
                if (remove != -1) {
                    replylist.remove(remove);
                    // The reply is drawn inside its parent's row, so the parent row is refreshed
                    // rather than a row being removed.
                    notifyItemChanged(position);
                }
                break;
            }
            position++;
        }

    }

    /**
     * 删除评论
     *
     * @param id 评论ID
     */
    private void removeComment(long id) {
        int remove = -1;
        int index = 0;
        for (VideoComment item : comments) {
            if (item.comment_id - id == 0) {
                remove = index;
                break;
            }
            index++;
        }
        if (remove != -1) {
            comments.remove(remove);
            // Removing the last comment drops the item count from 2 to 0 because the footer
            // disappears as well; notifyItemRemoved alone would account for only one row, so a
            // full refresh is used.
            if (comments.size() > 0) {
                notifyItemRemoved(remove);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * True whenever at least one comment exists, as the footer alone is never counted.
     */
    public boolean hasItems() {
        return getItemCount() > 0;
    }

    /**
     * Goes through the holder, which also writes footerState so later rebinds keep the new state.
     */
    public void setFooterState(int state) {
        if (footerHolder != null) {
            footerHolder.setState(state);
        }
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {
        private CommentView commentView;
        private VideoComment comment;

        public CommentViewHolder(View view) {
            super(view);
            this.commentView = (CommentView) view;
            this.commentView.setShowPraise(false);
            ((CommentView) view).setOnReplyCommentListener(replyCommentListener);
            commentView.setPraiseViewClickListener(praiseListener);
            commentView.setOnReplyCommentListener(new OnReplyCommentListener());
            commentView.setShowPraise(true);
        }

        /**
         * A null comment hides the whole row; otherwise the comment and reply areas are shown, the
         * ad area is hidden and the comment is kept for onExpandClick.
         */
        public void bindComment(VideoComment Comment) {
            if (Comment != null) {
                commentView.setVisibility(View.VISIBLE);
                commentView.bind(Comment, 1L);
                commentView.getmCommentLayout().setVisibility(View.VISIBLE);
                commentView.getReplyCommentView().setVisibility(View.VISIBLE);
                commentView.getRlCommentAd().setVisibility(View.GONE);
                commentView.setComment(Comment);
                this.comment = Comment;
            } else {
                commentView.setVisibility(View.GONE);
            }
        }

        /**
         * The click is logged before the login check, so logged-out taps are counted too; an
         * already praised comment only shows a toast and is not sent to the listener.
         */
        private CommentPraiseView.CommentPraiseClickListener praiseListener = new CommentPraiseView.CommentPraiseClickListener() {
            @Override
            public void onPraiseClick(ILiveViewComment ILiveViewComment) {
                EventManager.getInstance().onEvent(EVENT_TAG.SMALL_VIDEO_DETAIL_COMMENT_PRAISE_CLICK);
                if (!AccountProvider.getInstance().isLoggedIn()) {
                    AccountProvider.getInstance().startLoginActivity(context);
                    return;
                }
                if (ILiveViewComment instanceof VideoComment) {
                    VideoComment item = (VideoComment) ILiveViewComment;
                    if (item.is_praise) {
                        ToastTool.showStringRes(R.string.you_praised);
                    } else if (userHandlerListener != null) {
                        userHandlerListener.onPraise(item);
                    }
                }
            }
        };

        private class OnReplyCommentListener implements LiveViewReplyCommentView.OnReplyCommentListener {

            @Override
            public void onNickClick(long userId) {
                /*弹出用户个人中心*/
                AccountProvider.getInstance().startUserCenter(context, userId);
            }

            @Override
            public void onExpandClick() {
                // Re-applies the comment this holder last bound so the view redraws its reply
                // area.
                commentView.setComment(comment);
            }

            @Override
            public void onReplyLayoutClick(View view, ILiveViewComment commentBean) {
                if (userHandlerListener != null) {
                    userHandlerListener.onCommentAction(view, commentBean);
                }
            }
        }
    }

    /**
     * Wraps the footer view and keeps its display in step with the adapter's footerState.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        CommentFooterView footerView;

        public FooterViewHolder(View view) {
            super(view);
            this.footerView = (CommentFooterView) view;
            this.footerView.setFooterViewHeight(44);
            this.footerView.setTextColor(R.color.c_999999);
            this.footerView.setDoneTextColor(R.color.c_4294ea);
            this.footerView.setDoneText(DeviceTool.getStringById(R.string.footer_load_more_3));
            this.footerView.setNoMoreText(DeviceTool.getStringById(R.string.liveview_no_more_comment));
            this.footerView.setLoadingText(DeviceTool.getStringById(R.string.loading_more));
            this.footerView.setFailTextByNet("当前网络异常，点击重试");
            this.footerView.setLoadingVisible(false);
            this.footerView.setArrowVisible(false);
            this.footerView.setOnClickListener(loadMoreClickListener);
        }

        private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //没有更多评论时不响应点击
                if (FooterViewHolder.this.getAdapter().footerState == 4) {
                    return;
                }
                // The footer switches to state 1 with its loading indicator before the listener
                // runs, and stays there until setFooterState or appendComments changes it.
                footerView.setLoadingVisible(true);
                footerView.showState(1);
                if (userHandlerListener != null) {
                    userHandlerListener.onLoadMore();
                }
            }
        };

        public void updateFooter() {
            // The loading indicator is shown only for state 1.
            footerView.setLoadingVisible(footerState == 1 ? true : false);
            footerView.showState(footerState);
        }

        final VideoCommentAdapter getAdapter() {
            return VideoCommentAdapter.this;
        }

        public void setState(int state) {
            // Writes the adapter's shared field, not a holder copy, so updateFooter later shows
            // the same state.
            footerState = state;
            footerView.setLoadingVisible(footerState == 1 ? true : false);
            footerView.showState(footerState);
        }
    }

    public void setUserHandlerListener(OnUserHandlerListener userHandlerListener) {
        this.userHandlerListener = userHandlerListener;
    }

    /**
     * Implemented by the screen hosting the comment list; all three calls come from taps in the
     * list rows or the footer.
     */
    public interface OnUserHandlerListener {
        void onLoadMore();

        void onCommentAction(View view, ILiveViewComment ILiveViewComment);

        void onPraise(VideoComment item);
    }
}
