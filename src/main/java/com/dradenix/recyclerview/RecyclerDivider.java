/*
 * Reserves room for the divider in getItemOffsets and paints it into that room in onDraw, beneath
 * the items. Both use size(): the drawable's intrinsic height for a vertical list and its width
 * otherwise. Any orientation other than VERTICAL is handled as horizontal.
 */
package com.dradenix.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.tool.AppDelegate;

/**
 * Draws a drawable between the items of a list: after each item but the last, as wide (for a
 * vertical list) or as tall (for a horizontal one) as the drawable's intrinsic size.
 */
public class RecyclerDivider extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final Drawable divider;

    /**
     * @param orientation RecyclerView.HORIZONTAL (0) or RecyclerView.VERTICAL (1)
     */
    public RecyclerDivider(int orientation, @DrawableRes int drawableRes) {
        this.orientation = orientation;
        // May be null; then size() is 0 and onDraw draws nothing.
        this.divider = ContextCompat.getDrawable(AppDelegate.getAppContext(), drawableRes);
    }

    private int size() {
        if (divider == null) {
            return 0;
        }
        int size = orientation == RecyclerView.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        // A drawable with no intrinsic size reports -1, which becomes 0 here so no negative offset
        // is set.
        return Math.max(size, 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view not yet placed or being removed has position -1 and, like the last item, gets no
        // offset: in a 5-item list only positions 0 to 3 are followed by space.
        if (position < 0 || position == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Draws after each laid-out child except the last one on screen, with bounds taken from
        // the child's current edges.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (orientation == RecyclerView.VERTICAL) {
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size());
            } else {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size(), child.getBottom());
            }
            divider.draw(c);
        }
    }
}
