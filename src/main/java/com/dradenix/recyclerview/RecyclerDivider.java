package com.dradenix.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable between the items of a list of the given orientation; a drawable
 * without an intrinsic size takes one pixel.
 */
public class RecyclerDivider extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int drawableRes;
    private Drawable divider;

    public RecyclerDivider(int orientation, @DrawableRes int drawableRes) {
        this.orientation = orientation;
        this.drawableRes = drawableRes;
    }

    private Drawable divider(RecyclerView parent) {
        if (divider == null) {
            divider = ContextCompat.getDrawable(parent.getContext(), drawableRes);
        }
        return divider;
    }

    private int size(RecyclerView parent) {
        Drawable d = divider(parent);
        int size = d == null ? 0 : (orientation == RecyclerView.VERTICAL ? d.getIntrinsicHeight() : d.getIntrinsicWidth());
        return Math.max(size, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        if (orientation == RecyclerView.VERTICAL) {
            outRect.top = size(parent);
        } else {
            outRect.left = size(parent);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Drawable d = divider(parent);
        if (d == null) {
            return;
        }
        int size = size(parent);
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == RecyclerView.VERTICAL) {
                d.setBounds(parent.getPaddingLeft(), child.getTop() - size, parent.getWidth() - parent.getPaddingRight(), child.getTop());
            } else {
                d.setBounds(child.getLeft() - size, parent.getPaddingTop(), child.getLeft(), parent.getHeight() - parent.getPaddingBottom());
            }
            d.draw(c);
        }
    }
}
