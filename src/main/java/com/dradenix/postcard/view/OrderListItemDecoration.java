/*
 * Adds vertical space between order list rows. Every row except the one at adapter position 0 gets
 * a top offset of spacing pixels; with spacing 20, the first row gets 0 and each later row gets 20
 * above it.
 */
package com.dradenix.postcard.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 订单列表间距
 */

public class OrderListItemDecoration extends RecyclerView.ItemDecoration {

    int spacing;

    public OrderListItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view being removed reports NO_POSITION (-1), which does not count as first, so it
        // still gets spacing.
        boolean isFirst = parent.getChildAdapterPosition(view) == 0;
        outRect.top = isFirst ? 0 : spacing;
    }
}
