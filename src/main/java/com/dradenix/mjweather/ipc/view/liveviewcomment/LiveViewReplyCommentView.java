/*
 * Renders the replies under one live-view comment as a vertical stack of inflated rows and
 * forwards taps to an OnReplyCommentListener. setData clears the stack, then adds one row per
 * reply through addReplyItem. It adds every reply when the parent comment's expand flag is set and
 * at most three otherwise, and it appends an expand/collapse row when there are more than three.
 * Each clickable view carries a comment as its tag, and one shared click listener dispatches on
 * the view id. The expand row flips the parent's flag and calls onExpandClick, but nothing here
 * rebuilds the rows, so the new state shows only after setData runs again.
 */
package com.dradenix.mjweather.ipc.view.liveviewcomment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.mjweather.ipc.R;
import com.dradenix.mjweather.ipc.utils.DateUtils;
import com.dradenix.tool.DeviceTool;

import java.util.List;

public class LiveViewReplyCommentView extends LinearLayout {
    private Context context;
    /**
     * Null until setOnReplyCommentListener is called; while it is null, every tap on a row, nick
     * or toggle is ignored.
     */
    private OnReplyCommentListener replyListener;

    public interface OnReplyCommentListener {
        void onReplyLayoutClick(View view, ILiveViewComment replyData);

        void onNickClick(long snsId);

        void onExpandClick();
    }

    /**
     * Delegates to the three-argument constructor with a zero default style attribute, so init
     * runs on a single path.
     */
    public LiveViewReplyCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
    }

    public LiveViewReplyCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates one reply row, fills it from commentReply and appends it as the last child. Rows
     * are only ever appended, so callers must clear the view first, as setData does.
     */
    public void addReplyItem(ILiveViewComment commentReply) {
        View itemView = View.inflate(context, R.layout.item_reply_comment, null);
        TextView tvNick = (TextView) itemView.findViewById(R.id.tv_nick);
        TextView tvCommentTime = (TextView) itemView.findViewById(R.id.tv_comment_time);
        TextView tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
        TextView tvReplyNick = (TextView) itemView.findViewById(R.id.tv_reply_nick);
        TextView tvReplyShow = (TextView) itemView.findViewById(R.id.tv_reply);
        TextView tvColon = (TextView) itemView.findViewById(R.id.tv_colon);
        // Text size, color and background of the comment body are set in code here on top of
        // whatever the row layout defines.
        tvComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvComment.setTextColor(DeviceTool.getColor(R.color.c_1a1a1a));
        tvComment.setBackgroundResource(R.drawable.bg_comment_reply_item);
        tvComment.setText(commentReply.getComment());

        int maxWidth;
        // A reply counts as a direct comment when its replied-to id is 0 or its replied-to nick is
        // null; then only the author nick shows and the reply-to views are hidden.
        if (commentReply.getReplyedCommentId() == 0 || commentReply.getReplyedNick() == null) {
            tvNick.setText(commentReply.getNick());
            tvReplyNick.setVisibility(View.GONE);
            tvReplyShow.setVisibility(View.GONE);
            tvColon.setVisibility(View.GONE);
            // For example, on a 1080px-wide screen at 3x density 92dp is 276px, so maxWidth is
            // (1080 - 276) * 2 / 3 = 536px for the single nick.
            maxWidth = (DeviceTool.getScreenWidth() - DeviceTool.dpToPx(92)) * 2 / 3;
        }  else {
            tvNick.setText(commentReply.getNick());
            tvReplyNick.setText(commentReply.getReplyedNick());
            tvReplyShow.setVisibility(View.VISIBLE);
            tvColon.setVisibility(View.VISIBLE);
            // Two names share the row here, so each gets a third of the width less 10px: in the
            // same example (1080 - 276) * 2 / 6 - 10 = 258px.
            maxWidth = (DeviceTool.getScreenWidth() - DeviceTool.dpToPx(92)) * 2 / 6 - 10;
        }

        tvNick.setMaxWidth(maxWidth);
        tvReplyNick.setMaxWidth(maxWidth);

        // The row, the author nick and the replied-to nick all carry the same comment as their tag
        // and share itemClickListener, which tells them apart by view id.
        itemView.setTag(commentReply);
        itemView.setOnClickListener(itemClickListener);
        tvNick.setOnClickListener(itemClickListener);
        tvNick.setTag(commentReply);
        tvReplyNick.setOnClickListener(itemClickListener);
        tvReplyNick.setTag(commentReply);

        // A create time of 0 is treated as unknown and leaves the time label empty instead of
        // formatting it.
        if (commentReply.getCreateTime() == 0) {
            tvCommentTime.setText("");
        } else {
            tvCommentTime.setText(DateUtils.formatTimeAgo(commentReply.getCreateTime()));
        }

        addView(itemView);
    }

    /**
     * Rebuilds the whole stack from liveViewComment. removeAllViews runs first so that repeated
     * calls don't pile up duplicate rows, and a null comment leaves the view empty.
     */
    public void setData(ILiveViewComment liveViewComment) {
        removeAllViews();
        if (liveViewComment == null) {
            return;
        }
        List<ILiveViewComment> commentReplys = liveViewComment.getReplyCommentList();
        // A null or empty reply list adds nothing, not even the toggle row.
        if (commentReplys != null && commentReplys.size() > 0) {
            int max = 3;
            if (liveViewComment.getExpandMoreComment()) {
                for (int si = 0; si < commentReplys.size(); si++) {
                    ILiveViewComment liveViewComment1 = commentReplys.get(si);
                    addReplyItem(liveViewComment1);
                }
            } else {
                // Collapsed mode shows min(size, 3) rows: 5 replies show 3, and 2 replies show 2.
                if (commentReplys.size() > max) {
                    max = 3;
                } else {
                    max = commentReplys.size();
                }
                for (int i = 0; i < max; i++) {
                    ILiveViewComment liveViewComment1 = commentReplys.get(i);
                    addReplyItem(liveViewComment1);
                }
            }

            // The toggle row appears only when there are more than three replies, since three or
            // fewer are always shown in full. Its tag is the parent comment rather than a reply,
            // which is what the click listener's last branch flips.
            if (commentReplys.size() > 3) {
                View itemView = View.inflate(context, R.layout.expand_more_comment, null);
                TextView tvExpand = (TextView)itemView.findViewById(R.id.tv_expand_more_comment);
                ImageView buttonExpand = (ImageView) itemView.findViewById(R.id.button_expand);
                if (liveViewComment.getExpandMoreComment()) {
                    tvExpand.setText(R.string.close_more_comment);
                    buttonExpand.setImageResource(R.drawable.icon_comment_pack_up);
                } else {
                    // The collapsed label is formatted with the total reply count, not with the
                    // number of hidden replies.
                    tvExpand.setText(context.getString(R.string.look_more_comment, commentReplys.size()));
                    buttonExpand.setImageResource(R.drawable.icon_comment_expand);
                }
                itemView.setOnClickListener(itemClickListener);
                itemView.setTag(liveViewComment);
                addView(itemView);
            }
        }
    }

    /**
     * Any view id other than tv_nick, tv_reply_nick and rl_reply_layout is treated as the toggle
     * row. Every branch casts the tag to ILiveViewComment, so each view wired to this listener
     * must carry one.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (replyListener == null) {
                return;
            }
            int viewId = v.getId();
            if (viewId == R.id.tv_nick) {
                ILiveViewComment data = (ILiveViewComment) v.getTag();
                // tv_nick reports the reply author's sns id, while tv_reply_nick below reports the
                // replied-to user's id from the same tagged comment.
                replyListener.onNickClick(data.getSnsId());
            } else if (viewId == R.id.tv_reply_nick) {
                ILiveViewComment data = (ILiveViewComment) v.getTag();
                replyListener.onNickClick(data.getToSnsId());
            } else if (viewId == R.id.rl_reply_layout) {
                ILiveViewComment data = (ILiveViewComment) v.getTag();
                replyListener.onReplyLayoutClick(v, data);
            } else {
                ILiveViewComment data = (ILiveViewComment) v.getTag();
                // Toggles the parent's expand flag in place and only notifies; the rows stay as
                // they are until setData is called again.
                data.setExpandMoreComment(!data.getExpandMoreComment());
                replyListener.onExpandClick();
            }

        }
    };

    public void setOnReplyCommentListener(OnReplyCommentListener listener) {
        this.replyListener = listener;
    }
}
