/*
 * Wraps a live view control as a RecyclerView item, using the control's view as the item; refresh
 * refills the control with its own current data.
 */
package com.dradenix.redleaves.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.redleaves.control.RedLeavesLiveViewControl;

public class LiveViewHolder extends RecyclerView.ViewHolder {

    private RedLeavesLiveViewControl control;

    public LiveViewHolder(RedLeavesLiveViewControl control) {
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
