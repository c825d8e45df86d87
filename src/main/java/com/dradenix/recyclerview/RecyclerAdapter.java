/*
 * Copies the items it is given, so later changes to a passed list stay unseen until updateData.
 * Each row is inflated from the subclass's layout id and then handed to createHolder, and each
 * bind passes the item at that position. RecyclerHolder forwards taps to onItemClick, which
 * filters them before they reach the listener.
 */
package com.dradenix.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items: a subclass names each row's layout, makes its
 * holder and binds an item into it. A tap on a row goes to the item click listener.
 */
public abstract class RecyclerAdapter<T, H extends RecyclerHolder> extends RecyclerView.Adapter<H> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Subclasses may change items directly, but such a change needs its own notify call.
     */
    protected final List<T> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public RecyclerAdapter(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
    }

    protected abstract int getItemLayoutId(int viewType);

    protected abstract H createHolder(View view, int viewType);

    protected abstract void bindHolder(H holder, int position, T item);

    /**
     * Shows the given items in place of the current ones.
     */
    public void updateData(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing: with 3 items, both -1 and 3 return
        // null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    void onItemClick(View view, int position) {
        // A holder that is no longer bound reports NO_POSITION, so its taps are dropped, as are
        // all taps while no listener is set.
        if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemClickListener.onItemClick(view, position);
        }
    }

    @NonNull
    @Override
    public H onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        return createHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull H holder, int position) {
        bindHolder(holder, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
