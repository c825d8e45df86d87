/*
 * Pads the subscribe guide layout so its tip text ends 33dp past the anchor's left edge and begins
 * 12dp above the anchor's bottom. The tip string is measured with a 12dp Paint to find its width.
 */
package com.dradenix.novice.component;

import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;
import com.dradenix.tool.DeviceTool;

/**
 * 订阅榜单新手引导
 */

public class RedLeavesSubscribeComponent implements Component {
    private Rect anchorRect;

    public RedLeavesSubscribeComponent(Rect anchorRect) {
        this.anchorRect = anchorRect;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.layout_red_leaves_subscribe_module,null);

        if (anchorRect != null && anchorRect.left > 0) {
            Paint paint = new Paint();
            paint.setTextSize(DeviceTool.dpToPx(12));
            final float iconWidth = DeviceTool.dpToPx(33);
            final float iconHeight = DeviceTool.dpToPx(12);

            final float textWidth = paint.measureText(DeviceTool.getString(R.string.red_leaves_subscribe_tip));
            // This is the largest left offset that still keeps the whole text plus 13dp inside the
            // screen width.
            int maxTextLeftRange = (int)(DeviceTool.getScreenWidth() - textWidth - DeviceTool.dpToPx(13));

            // At 3px per dp, with screen 1080, text width 300 and anchor left 900: temp is 900 -
            // 300 + 99 = 699 and the max is 1080 - 300 - 39 = 741, so left is 699.
            int tempLeft = (int) (anchorRect.left - textWidth + iconWidth);
            int left = tempLeft > maxTextLeftRange ? maxTextLeftRange : tempLeft;
            // When the bottom is not above 12dp, the bottom itself is used, so the top padding
            // never drops to zero or below.
            int top = (int) (anchorRect.bottom > iconHeight ? anchorRect.bottom - iconHeight : anchorRect.bottom);

            rootView.setPadding(left, top, 0, 0);
        }
        return rootView;
    }
}
