/*
 * Wraps a feedback view control so that RecyclerView shows the control's view as an item; refresh
 * makes the control redraw from the data it already holds.
 */
package com.dradenix.redleaves.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.redleaves.control.RedLeavesFeedbackViewControl;

public class FeedbackViewHolder extends RecyclerView.ViewHolder {

    private RedLeavesFeedbackViewControl control;

    public FeedbackViewHolder(RedLeavesFeedbackViewControl control) {
        super(control.getView());
        this.control = control;
    }

    public void refresh() {
        if (control == null) {
            return;
        }
        control.fillData(control.getData());
    }
}
