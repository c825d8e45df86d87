/*
 * Backs a single-choice list of five feedback options given as string resources. Each row's holder
 * receives the shared options array, the selected flags and its position, and reports clicks back
 * here. A click rewrites the flags and redraws every row. Callers read the choice with
 * getSelectedPosition, which returns -1 when nothing is picked.
 */
package com.dradenix.redleaves.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.redleaves.R;
import com.dradenix.redleaves.viewholder.FeedbackItemViewHolder;

public class RedLeavesFeedbackAdapter extends RecyclerView.Adapter implements FeedbackItemViewHolder.OnItemClickListener {

    private static final int[] options = new int[] {
            R.string.red_leaves_feedback_green,
            R.string.red_leaves_feedback_yellow,
            R.string.red_leaves_feedback_perfect,
            R.string.red_leaves_feedback_fallen,
            R.string.red_leaves_feedback_none
    };

    /**
     * Parallel to options, one flag per option; the constructor and reset leave exactly one flag
     * set, the first.
     */
    private boolean[] selected;

    public RedLeavesFeedbackAdapter() {
        selected = new boolean[options.length];
        selected[0] = true;
    }

    @Override
    public int getItemCount() {
        return options.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_red_leaves_feedback_item, parent, false);
        return new FeedbackItemViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedbackItemViewHolder) {
            ((FeedbackItemViewHolder) holder).bindItem(options, selected, position);
        }
    }

    public int getSelectedPosition() {
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(int position) {
        for (int i = 0; i < selected.length; i++) {
            // Selects the clicked row alone, or clears every flag if that row was already
            // selected: from [T,F,F,F,F], clicking 2 gives [F,F,T,F,F], and clicking 2 again gives
            // all false.
            selected[i] = i == position && !selected[i];
        }
        notifyDataSetChanged();
    }

    public int[] getOptions() {
        return options;
    }

    /**
     * A new array is made, and notifyDataSetChanged rebinds every row so each holder is handed
     * that new array.
     */
    public void reset() {
        selected = new boolean[options.length];
        selected[0] = true;
        notifyDataSetChanged();
    }
}
