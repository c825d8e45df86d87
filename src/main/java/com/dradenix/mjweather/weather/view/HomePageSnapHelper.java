/*
 * Base SnapHelper that keeps the RecyclerView it is attached to and lets a subclass supply a
 * LinearSmoothScroller as the scroller used for snapping.
 */
package com.dradenix.mjweather.weather.view;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Snap helper of the home page's city pages: a subclass gives the smooth scroller that moves a
 * page onto its snap position, and can reach the list it is attached to.
 */
public abstract class HomePageSnapHelper extends SnapHelper {

    @Nullable
    protected RecyclerView recyclerView;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        // Stored before super attaches, so overrides called while attaching already see the list;
        // it is null after detaching.
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    @Nullable
    protected LinearSmoothScroller createSmoothScroller(RecyclerView.LayoutManager layoutManager) {
        // With this default null, SnapHelper gets no scroller and does not snap a fling itself.
        return null;
    }

    @Nullable
    @Override
    protected RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        return createSmoothScroller(layoutManager);
    }
}
