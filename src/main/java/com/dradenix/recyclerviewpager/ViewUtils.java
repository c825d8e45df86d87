/*
 * One helper that asks the pager's layout manager for the view at an adapter position, and gives
 * null if the pager has no layout manager yet.
 */
package com.dradenix.recyclerviewpager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewUtils {

    /**
     * The view of the page at that adapter position, or null when it is not laid out.
     */
    public static View getPageView(RecyclerView pager, int position) {
        RecyclerView.LayoutManager layoutManager = pager.getLayoutManager();
        return layoutManager == null ? null : layoutManager.findViewByPosition(position);
    }
}
