/*
 * Sets horizontal spacing for items in a staggered grid: an item in span 0 gets edge spacing on
 * the left and inner spacing on the right, and every other span gets the reverse. Full-span items
 * and views without layout params get no offsets.
 */
package com.dradenix.newliveview.base.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradenix.newliveview.base.utils.GlobalUtils;

public class WaterFallItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast needs a StaggeredGridLayoutManager on the RecyclerView.
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        if (params == null) {
            return;
        }
        if (params.isFullSpan()) {
            return;
        }
        int index = params.getSpanIndex();
        if (index == 0) {
            outRect.left = GlobalUtils.edgeSpacing;
            outRect.right = GlobalUtils.innerSpacing;
        } else {
            outRect.left = GlobalUtils.innerSpacing;
            outRect.right = GlobalUtils.edgeSpacing;
        }
    }
}
