package com.dradenix.redleaves.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The spot list of the red-leaves scene pages; it is the root view of layout_scene_fragment.
 */
public class RedLeavesRecyclerView extends RecyclerView {

    public RedLeavesRecyclerView(Context context) {
        super(context);
    }

    public RedLeavesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
