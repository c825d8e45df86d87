/*
 * Inflates the postcard background guide and sizes its three views around the anchor rectangle.
 * center_view takes the anchor's width and height, centered horizontally at the anchor's top, and
 * top_view fills the full-width band above it. text_view's top margin is placed 9dp above the
 * anchor's bottom. Before KitKat the anchor is first moved up by the status bar height. A null
 * anchor returns the layout as inflated.
 */
package com.dradenix.novice.component;

import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;
import com.dradenix.tool.DeviceTool;

public class PostCardBackgroundComponent implements Component {

    public Rect anchorRect;

    public PostCardBackgroundComponent(Rect anchorRect) {
        this.anchorRect = anchorRect;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.layout_postcard_background, null);
        View centerView = rootView.findViewById(R.id.center_view);
        View topView = rootView.findViewById(R.id.top_view);
        View textView = rootView.findViewById(R.id.text_view);
        if (anchorRect != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                final int statusbarHeight = DeviceTool.getStatusBarHeight();
                // This edits the caller's Rect itself, so anyone reading anchorRect afterwards
                // sees the shifted coordinates.
                anchorRect.top -= statusbarHeight;
                anchorRect.bottom -= statusbarHeight;
            }
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Anchor (40, 300, 680, 700) gives a 640 by 400 center view with a 300px top margin.
            final int centerW = anchorRect.right - anchorRect.left;
            final int centerH = anchorRect.bottom - anchorRect.top;
            relativeParams.width = centerW;
            relativeParams.height = centerH;
            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeParams.topMargin = anchorRect.top;
            centerView.setLayoutParams(relativeParams);
            RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The top view spans the full width and exactly covers the area above the anchor's top
            // edge.
            topLayoutParams.height = anchorRect.top;
            topView.setLayoutParams(topLayoutParams);
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            // The margin is changed on the existing params object, with no setLayoutParams call.
            // This happens only when text_view's params are RelativeLayout params.
            if (params != null && params instanceof RelativeLayout.LayoutParams) {
                final RelativeLayout.LayoutParams relativeParams2 = (RelativeLayout.LayoutParams) params;
                relativeParams2.topMargin = anchorRect.bottom - DeviceTool.dpToPx(9);
            }

        }
        return rootView;
    }

}
