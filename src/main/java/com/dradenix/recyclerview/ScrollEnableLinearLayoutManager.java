/*
 * Gates both scroll axes on one flag that starts true, while the orientation still comes from the
 * superclass, so switching off a vertical manager never allows horizontal scrolling. The flag is
 * read each time RecyclerView asks, so it can be flipped at any moment.
 */
package com.dradenix.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose scrolling can be switched off, so the pages stay put while a page's
 * own content takes the gesture.
 */
public class ScrollEnableLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public ScrollEnableLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
