package com.dradenix.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable between the items of a list laid out in the given orientation.
 */
public class RecyclerDivider extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int drawableRes;
    private Drawable divider;

    public RecyclerDivider(int orientation, @DrawableRes int drawableRes) {
        this.orientation = orientation;
        this.drawableRes = drawableRes;
    }

    private Drawable divider(View parent) {
        if (divider == null) {
            divider = ContextCompat.getDrawable(parent.getContext(), drawableRes);
        }
        return divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Drawable d = divider(parent);
        int position = parent.getChildAdapterPosition(view);
        if (d == null || position <= 0) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, Math.max(d.getIntrinsicHeight(), 0), 0, 0);
        } else {
            outRect.set(Math.max(d.getIntrinsicWidth(), 0), 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Drawable d = divider(parent);
        if (d == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) <= 0) {
                continue;
            }
            if (orientation == RecyclerView.VERTICAL) {
                int bottom = child.getTop();
                d.setBounds(parent.getPaddingLeft(), bottom - Math.max(d.getIntrinsicHeight(), 0), parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                int right = child.getLeft();
                d.setBounds(right - Math.max(d.getIntrinsicWidth(), 0), parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
            }
            d.draw(c);
        }
    }
}
