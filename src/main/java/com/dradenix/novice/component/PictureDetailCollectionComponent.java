/*
 * Inflates the picture detail collection guide and pads it so its content starts at the anchor's
 * left edge and just below its bottom edge.
 */
package com.dradenix.novice.component;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;

public class PictureDetailCollectionComponent implements Component {

    private Rect anchorRect;

    public PictureDetailCollectionComponent(Rect anchorRect) {
        this.anchorRect = anchorRect;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.layout_picture_detail_collection, null);

        // No status bar adjustment is made here. Anchor (30, 100, 90, 160) gives padding (30, 160,
        // 0, 0).
        if (anchorRect != null && anchorRect.left > 0) {
            rootView.setPadding(anchorRect.left, anchorRect.bottom, 0, 0);
        }

        return rootView;
    }
}
