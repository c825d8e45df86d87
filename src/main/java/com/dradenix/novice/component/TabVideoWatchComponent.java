/*
 * Inflates the video tab watch guide and pads it to the anchor's top-left corner. The anchor is
 * passed to the constructor and kept in a public field.
 */
package com.dradenix.novice.component;

import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;
import com.dradenix.tool.DeviceTool;

public class TabVideoWatchComponent implements Component {

    public Rect anchorRect;

    public TabVideoWatchComponent(Rect anchorRect) {
        this.anchorRect = anchorRect;
    }

    @Override
    public View createView(LayoutInflater inflater) {

        View rootView = inflater.inflate(R.layout.layout_tabvideo_watch, null);
        // A null anchor, or a left edge of zero or less, skips padding. Before KitKat, top 260
        // with a 48px status bar gives top padding 212.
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
