/*
 * Sends a row's click to its adapter. The position is read at tap time, not at construction, so it
 * follows moves, and a null adapter makes taps do nothing.
 */
package com.dradenix.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a RecyclerAdapter: a tap on it reaches the adapter's item click listener.
 */
public class RecyclerHolder extends RecyclerView.ViewHolder {

    public RecyclerHolder(View itemView, final RecyclerAdapter adapter) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            if (adapter != null) {
                adapter.onItemClick(v, getAdapterPosition());
            }
        });
    }
}
