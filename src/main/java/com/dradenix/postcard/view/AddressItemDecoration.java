/*
 * Sets the vertical gaps between the items of a RecyclerView: the first item gets one spacing unit
 * above it, later items get two, and the last item also gets a 30dp gap below. Left and right
 * offsets are always zero.
 */
package com.dradenix.postcard.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.tool.DeviceTool;

public class AddressItemDecoration extends RecyclerView.ItemDecoration {

    int spacing;

    public AddressItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = spacing;
        int position = parent.getChildAdapterPosition(view);

        // The last-item test runs before the first-item test, so a list with a single item takes
        // this branch. For example, spacing 10 gives that item top 20 and a 30dp bottom, not the
        // first-item top of 10.
        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.top = spacing * 2;
            outRect.bottom = DeviceTool.dpToPx(30f);
            outRect.left = 0;
            outRect.right = 0;
        } else {
            if (position == 0) {
                outRect.top = spacing;
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            } else {
                outRect.top = spacing * 2;
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }
    }
}
