/*
 * Shows a comment's like count beside an icon, with a selected or unselected look. The count is
 * capped as display text, and a nested callback interface passes the liked comment to a handler.
 */
package com.dradenix.mjweather.ipc.view.liveviewcomment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.mjweather.ipc.R;
import com.dradenix.tool.DeviceTool;

public class CommentPraiseView extends RelativeLayout{

    private ImageView praiseIcon;
    private TextView praiseNum;

    public CommentPraiseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.view_comment_praise, this);
        praiseIcon = findViewById(R.id.iv_praise_icon);
        praiseNum = findViewById(R.id.tv_praise_num);

    }

    /**
     * A zero or negative count shows a string resource instead of a number, counts from 1 to 999
     * appear as digits, and anything larger, such as 1000, shows "999+".
     */
    public void setCommentPraiseNum(int num) {
        if (num == 0 || num < 0) {
            praiseNum.setText(DeviceTool.getStringById(R.string.comment_praise));
        } else if (num <= 999) {
            praiseNum.setText(String.valueOf(num));
        } else {
            String shownum = "999+";
            praiseNum.setText(shownum);
        }
    }

    /**
     * The icon and the text colour are switched together, so the liked state stays visually
     * consistent.
     */
    public void setSelectIcon(boolean isSelect) {
        if (isSelect) {
            praiseIcon.setImageResource(R.drawable.icon_dinged);
            praiseNum.setTextColor(Color.parseColor("#FF5C5C"));
        } else {
            praiseNum.setTextColor(Color.parseColor("#999999"));
            praiseIcon.setImageResource(R.drawable.icon_no_ding);
        }
    }

    public CommentPraiseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Implemented by the host and called from CommentView with the comment stored as the praise
     * view's tag.
     */
    public interface CommentPraiseClickListener {
        void onPraiseClick(ILiveViewComment praise);
    }
}
