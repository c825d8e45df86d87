/*
 * FrameLayout that inflates view_comment_num and keeps a local comment count shown in its text
 * view. setCommentNum sets the count and shows it only when positive. Increase and decrease change
 * the count by one and refresh the text at once, without any other source.
 */
package com.dradenix.mjweather.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradenix.mjweather.feed.R;

/**
 * 显示评论数的控件
 * <p>
 */

public class CommentNumView extends FrameLayout {
    private TextView commentText;
    private int commentNum;

    public CommentNumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context ctx) {
        View.inflate(ctx, R.layout.view_comment_num, this);
        commentText = (TextView) findViewById(R.id.tv_comment_num);
        // Hidden with INVISIBLE, not GONE. Increase unhides it; decrease only unhides from GONE,
        // so it updates the text but keeps a hidden count hidden.
        commentText.setVisibility(View.INVISIBLE);
    }

    private String getCommentNumString() {
        // Counts above 9999 display as 9999+, so 10000 shows "9999+" while 9999 shows itself.
        // Negative counts are printed as they are.
        return commentNum > 9999 ? "9999+" : commentNum + "";
    }

    public void increaseCommentNum() {
        // Always shows the text afterwards, even when the new count is zero or below.
        commentNum++;
        commentText.setText(getCommentNumString());
        if (commentText.getVisibility() != View.VISIBLE) {
            commentText.setVisibility(VISIBLE);
        }
    }

    public void decreaseCommentNum() {
        // There is no lower bound: decreasing from 0 gives -1, which appears only if the text is
        // already visible.
        commentNum--;
        commentText.setText(getCommentNumString());
        if (commentText.getVisibility() == View.GONE) {
            commentText.setVisibility(VISIBLE);
        }
    }

    public void setCommentNum(int num) {
        this.commentNum = num;
        // A zero or negative value hides the text but leaves the old text in place; the stored
        // count still becomes num.
        if (num > 0) {
            commentText.setText(getCommentNumString());
            commentText.setVisibility(View.VISIBLE);
        } else {
            commentText.setVisibility(View.INVISIBLE);
        }

    }
}
