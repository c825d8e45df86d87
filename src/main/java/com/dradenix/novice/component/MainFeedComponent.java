/*
 * Inflates the main feed guide layout and pads it to the anchor's top-left corner. The anchor
 * comes from the constructor but stays a public field, so it can be replaced before createView.
 */
package com.dradenix.novice.component;

import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;
import com.dradenix.tool.DeviceTool;

public class MainFeedComponent implements Component {

    public Rect anchorRect;

    public MainFeedComponent(Rect anchorRect) {
        this.anchorRect = anchorRect;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.layout_feed_novice, null);

        // Skipped for a null anchor or a left edge of zero or less, so the layout keeps its
        // inflated padding.
        if (anchorRect != null && anchorRect.left > 0) {
            int statusBarHeight = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 4.4以下需减去状态栏高度
                statusBarHeight = DeviceTool.getStatusBarHeight();
            }
            // Top padding is the anchor top minus the status bar height, which stays zero on
            // KitKat and later.
            rootView.setPadding(anchorRect.left, anchorRect.top - statusBarHeight, 0, 0);
        }

        return rootView;
    }
}
