/*
 * Inflates the upload photo guide layout and pads it to the anchor's top-left corner. Callers
 * assign the anchor to the public field before createView.
 */
package com.dradenix.novice.component;

import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;
import com.dradenix.tool.DeviceTool;

public class NewLiveUploadPhotoComponent implements Component {

    public Rect anchorRect;

    @Override
    public View createView(LayoutInflater inflater) {

        View rootView = inflater.inflate(R.layout.layout_liveview_upload_photo, null);
        // Skipped when the anchor is null or its left edge is zero or less. Before KitKat, a top
        // of 200 with a 60px status bar gives top padding 140.
        if (anchorRect!=null&&anchorRect.left>0) {
            int statusBarHeight = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 4.4以下需减去状态栏高度
                statusBarHeight = DeviceTool.getStatusBarHeight();
            }
            rootView.setPadding(anchorRect.left, anchorRect.top-statusBarHeight,0,0);
        }

        return rootView;
    }
}
