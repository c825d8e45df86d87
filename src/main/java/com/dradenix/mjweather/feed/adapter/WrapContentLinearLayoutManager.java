/*
 * Changes only onLayoutChildren; every other LinearLayoutManager behaviour, including orientation
 * and reverse layout, is passed through unchanged.
 */
package com.dradenix.mjweather.feed.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.tool.log.MJLogger;

/**
 * LinearLayoutManager that survives the adapter changing under a running layout: the
 * inconsistency RecyclerView reports is logged instead of crashing the list.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // When the exception is caught, that layout pass is abandoned, and the children may
            // stay partly laid out until the next layout request.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            MJLogger.e("WrapContentLinearLayoutManager", e);
        }
    }
}
