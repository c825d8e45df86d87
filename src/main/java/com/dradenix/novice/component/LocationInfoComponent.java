/*
 * Inflates the location-info guide layout and offsets it by padding to the anchor's top-left
 * corner. Callers supply the anchor through the public field before createView runs.
 */
package com.dradenix.novice.component;

import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;
import com.dradenix.tool.DeviceTool;

public class LocationInfoComponent implements Component {

    public Rect anchorRect;

    @Override
    public View createView(LayoutInflater inflater) {

        View rootView = inflater.inflate(R.layout.layout_guide_location_info, null);
        // Any non-null anchor is applied, even one whose left edge is zero. Before KitKat, top 300
        // with a 50px status bar gives top padding 250.
        if (anchorRect != null) {
            int statusBarHeight = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 4.4以下需减去状态栏高度
                statusBarHeight = DeviceTool.getStatusBarHeight();
            }
            rootView.setPadding(anchorRect.left, anchorRect.top - statusBarHeight, 0, 0);
        }

        return rootView;
    }
}
