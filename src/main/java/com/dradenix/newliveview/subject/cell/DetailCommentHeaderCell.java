/*
 * Shows the comment count as a header row; the count is the cell's data and the subject is kept
 * only for statistics. Creating the holder logs a subject-comment event with the subject id.
 * setCommentCount replaces the count, which is shown on the next bind.
 */
package com.dradenix.newliveview.subject.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.http.snsforum.entity.SubjectDetailResult;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class DetailCommentHeaderCell extends BaseCell<Integer> {
    private SubjectDetailResult.SubjectDetail subjectDetail;

    public DetailCommentHeaderCell(SubjectDetailResult.SubjectDetail subjectDetail, int commentCount) {
        super(commentCount);
        this.subjectDetail = subjectDetail;
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Logged on each holder creation, not on each bind; subjectDetail must be non-null here.
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SUBJECT_COMMENT, subjectDetail.id + "");

        Context context = parent.getContext();
        return new CustomViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_subject_detail_comment_header, parent, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int viewType) {
        TextView commentNumTV = (TextView) holder.findView(R.id.tv_comment_num_sticky);
        // A count of 12, for example, is shown as (12).
        commentNumTV.setText("(" + String.valueOf(data) + ")");
    }

    public void setCommentCount(int commentCount) {
        this.data = commentCount;
    }

    @Override
    public int getViewType() {
        return 6;
    }
}
