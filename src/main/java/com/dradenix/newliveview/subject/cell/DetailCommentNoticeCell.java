/*
 * Shows a fixed notice row from an inflated layout. The cell's data is never read.
 */
package com.dradenix.newliveview.subject.cell;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dradenix.newliveview.R;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;

public class DetailCommentNoticeCell extends BaseCell<Object> {

    public DetailCommentNoticeCell(Object data) {
        super(data);
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_subject_detail_comment_notice, parent, false));
    }

    /**
     * Binding sets nothing, because the inflated layout carries no per-item content.
     */
    @Override
    public void bindViewHolder(CustomViewHolder holder, int viewType) {

    }

    @Override
    public int getViewType() {
        return 7;
    }
}
