/*
 * Fills a header cell whose data is an integer count. createViewHolder inflates the header layout,
 * and bindViewHolder shows the count in parentheses or, when the count is zero or less, blanks the
 * text and shows a notice panel. setCommentCount and setClickListener only change fields, which
 * bindViewHolder reads on its next call.
 */
package com.dradenix.newliveview.dynamic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.newliveview.R;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;

public class CommentHeaderCell extends BaseCell<Integer> {

    View.OnClickListener clickListener;

    public CommentHeaderCell(int data) {
        super(data);
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_comment_title, parent, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int position) {
        TextView textView = (TextView) holder.getViewById(R.id.tv_comment_num);
        LinearLayout layout = (LinearLayout) holder.getViewById(R.id.no_comment_notice);
        ImageView commentImage = (ImageView) holder.getViewById(R.id.iv_no_data);
        if (clickListener != null) {
            commentImage.setOnClickListener(clickListener);
        }

        // A count of 0 or below shows the notice; a count of 5 shows "(5)" and hides it.
        if (data <= 0) {
            textView.setText("");
            layout.setVisibility(View.VISIBLE);
        } else {
            textView.setText("(" + data + ")");
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * The new count appears only when the cell is bound again.
     */
    public void setCommentCount(int totalCount) {
        data = totalCount;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getViewType() {
        // Fixed view type 3 for this cell.
        return 3;
    }
}
