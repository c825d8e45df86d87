/*
 * Inflates the weather correction guide and pads it to begin at the anchor's right edge. It is
 * centered vertically against a 30dp guide height and raised a further 7dp.
 */
package com.dradenix.novice.component;

import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;
import com.dradenix.tool.DeviceTool;

public class WeatherShortComponent implements Component {

    public Rect anchorRect;

    public WeatherShortComponent(Rect anchorRect) {
        this.anchorRect = anchorRect;
    }

    @Override
    public View createView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.layout_weather_correct_novice, null);
        // A null anchor, or a left edge of zero or less, leaves the padding as inflated.
        if (anchorRect != null && anchorRect != null && anchorRect.left > 0) {
            float guideHeight = DeviceTool.dpToPx(30);
            // The offset is half the anchor height minus half the guide: an anchor 150px tall and
            // a 90px guide give 75 - 45 = 30.
            int offset = (int) ((anchorRect.bottom - anchorRect.top) / 2.0f - guideHeight / 2.0f);
            int statusBarHeight = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 4.4以下需减去状态栏高度
                statusBarHeight = DeviceTool.getStatusBarHeight();
            }
            // Top padding is the anchor top plus the offset, less 7dp, and less the status bar
            // height before KitKat.
            view.setPadding(anchorRect.right, anchorRect.top + offset - DeviceTool.dpToPx(7) - statusBarHeight, 0, 0);
        }
        return view;
    }

}
