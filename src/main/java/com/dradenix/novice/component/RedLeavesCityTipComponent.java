/*
 * Inflates the city tip layout and places its tip text 38dp above the anchor top. Its right margin
 * is the gap between the anchor's right edge and the screen edge, less 6% of a 260dp width,
 * clamped at zero.
 */
package com.dradenix.novice.component;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;
import com.dradenix.tool.DeviceTool;

public class RedLeavesCityTipComponent implements Component {
    private Rect anchorRect;
    private int screenWidth;

    public RedLeavesCityTipComponent(Rect anchorRect,int screenWidth) {
        this.anchorRect = anchorRect;
        this.screenWidth = screenWidth;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(com.dradenix.novice.R.layout.layout_redleaves_city_tip,null);
        TextView mRedLeavesCityTipPop = (TextView) rootView.findViewById(R.id.red_leaves_city_tip_Pop);
        FrameLayout.LayoutParams redLeavesCityTipPopLayoutParams = (FrameLayout.LayoutParams) mRedLeavesCityTipPop.getLayoutParams();

        // The anchor is read without a null check, so a non-null Rect is required. The cast
        // expects the tip to sit in a FrameLayout.
        redLeavesCityTipPopLayoutParams.topMargin = anchorRect.top - DeviceTool.dpToPx(38);
        // If dpToPx(260) returns 780, then 6% truncates to 46. With screen width 1080 and anchor
        // right 1000, the margin is 1080 - 1000 - 46 = 34.
        redLeavesCityTipPopLayoutParams.rightMargin = screenWidth - anchorRect.right - (int)(DeviceTool.dpToPx(260)*0.06);
        if (redLeavesCityTipPopLayoutParams.rightMargin < 0)  {
            redLeavesCityTipPopLayoutParams.rightMargin = 0;
        }

        mRedLeavesCityTipPop.setLayoutParams(redLeavesCityTipPopLayoutParams);

        return rootView;
    }
}
