/*
 * Inflates a guide overlay layout and, when the anchor rectangle has a positive left edge, pads it
 * so its content starts at the anchor's top-left corner. Before KitKat the top padding is also
 * reduced by the status bar height.
 */
package com.dradenix.novice.component;

import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;
import com.dradenix.tool.DeviceTool;

public class CollectionComponent implements Component {

    private Rect anchorRect;

    public CollectionComponent(Rect anchorRect) {
        this.anchorRect = anchorRect;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.layout_collection, null);

        // A null anchor, or a left edge of zero or less, keeps the layout's own padding. Example:
        // before KitKat, anchor (40, 300) with a 50px status bar gives padding (40, 250, 0, 0).
        if (anchorRect != null && anchorRect.left > 0) {
            int statusBarHeight = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 4.4以下需减去状态栏高度
                statusBarHeight = DeviceTool.getStatusBarHeight();
            }
            rootView.setPadding(anchorRect.left, anchorRect.top - statusBarHeight, 0, 0);
        }

        return rootView;
    }
}
