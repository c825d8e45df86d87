/*
 * Inflates the weather retry guide and, for an anchor with a positive left edge, pads it to start
 * at that edge with 55dp of bottom padding.
 */
package com.dradenix.novice.component;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;
import com.dradenix.tool.DeviceTool;

public class WeatherMainRetryComponent implements Component {

    private final Rect anchorRect;

    public WeatherMainRetryComponent(Rect anchorRect) {
        this.anchorRect = anchorRect;
    }


    @Override
    public View createView(LayoutInflater inflater) {
        View retry = inflater.inflate(R.layout.layout_weather_retry, null);
        // The anchor's vertical position is not used. A null anchor, or a left edge of zero or
        // less, keeps the inflated padding.
        if (anchorRect != null && anchorRect.left > 0) {
            retry.setPadding(anchorRect.left, 0, 0, DeviceTool.dpToPx(55));
        }

        return retry;
    }
}
