/*
 * Renders one picture comment in a row, using a CommentView built in code rather than inflated.
 * Each bind stores the holder's context and view in fields and attaches a fresh reply listener
 * whose callbacks read those fields. A nick tap opens that user's center, an expand tap sets the
 * same comment on the view again, and a reply tap asks the hosting activity for a menu. A null
 * comment hides the row.
 */
package com.dradenix.newliveview.subject.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.http.snsforum.entity.PictureComment;
import com.dradenix.mjweather.ipc.view.liveviewcomment.CommentView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.LiveViewReplyCommentView;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.newliveview.subject.ui.SubjectActivity;

public class DetailCommentCell extends BaseCell<PictureComment> {
    private CommentView commentView;
    private OnReplyCommentListener replyListener;
    private Context context;

    public DetailCommentCell(PictureComment pictureComment) {
        super(pictureComment);
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        CommentView itemView = new CommentView(parent.getContext());
        return new CustomViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int viewType) {
        // A null comment hides the row and leaves the context, view and listener from any earlier
        // bind in place.
        if (data == null) {
            holder.getItemView().setVisibility(View.GONE);
            return;
        }
        context = holder.getContext();
        commentView = (CommentView) holder.getItemView();
        commentView.setComment((ILiveViewComment) data);
        // A new listener on each bind, but it reads the cell's fields, so callbacks act on the
        // most recently bound view and context.
        replyListener = new OnReplyCommentListener();
        commentView.setOnReplyCommentListener(replyListener);

    }

    @Override
    public int getViewType() {
        return 8;
    }

    private class OnReplyCommentListener implements LiveViewReplyCommentView
            .OnReplyCommentListener {
        @Override
        public void onNickClick(long userId) {
            AccountProvider.getInstance().startUserCenter(context, userId);
        }

        @Override
        public void onExpandClick() {
            // Sets the same comment again on the view that is currently bound.
            commentView.setComment((ILiveViewComment) data);
        }

        /**
         * The stored context is cast to SubjectActivity, so this row must be bound inside that
         * activity, or the cast throws.
         */
        @Override
        public void onReplyLayoutClick(View view, ILiveViewComment reply) {
            ((SubjectActivity) context).showMenuPopWindow(view, reply);
        }
    }

}
