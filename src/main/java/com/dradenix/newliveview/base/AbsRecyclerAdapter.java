/*
 * Keeps the context, one inflater made from it, and an optional item click listener for subclass
 * adapters to use.
 */
package com.dradenix.newliveview.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the live-view list adapters: keeps the context and its inflater, and the listener a
 * cell hands its taps to.
 */
public abstract class AbsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Null until setOnItemClickListener is called; a later call replaces the listener.
     */
    protected OnItemClickListener itemClickListener;

    public AbsRecyclerAdapter(Context context) {
        this.context = context;
        // Made once here, so cells need not look it up on each inflate.
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }
}
