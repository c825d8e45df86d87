package com.dradenix.redleaves.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.dradenix.redleaves.LeafTool;
import com.dradenix.tool.DeviceTool;

/**
 * The leaf state of a spot or city: its name on a band of its colour, from green (0, not yet
 * coloured) through orange and red to brown (3 and above, falling). Its top and bottom corners are
 * round when asked with setRoundTop and setRoundBottom.
 */
public class RedLeavesStatusView extends AppCompatTextView {
    private static final int[] COLORS = {0xFF6BAF4B, 0xFFF2A33A, 0xFFD9412B, 0xFF8D5A3B};

    private final GradientDrawable band = new GradientDrawable();
    private boolean roundTop;
    private boolean roundBottom;

    public RedLeavesStatusView(Context context) {
        this(context, null);
    }

    public RedLeavesStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setRedLeavesLevel(0);
    }

    public void setRedLeavesLevel(int level) {
        int index = level < 0 || level >= COLORS.length ? COLORS.length - 1 : level;
        band.setColor(COLORS[index]);
        setText(LeafTool.INSTANCE.getSeasonName(level));
        applyCorners();
    }

    public void setRoundTop(boolean roundTop) {
        this.roundTop = roundTop;
        applyCorners();
    }

    public void setRoundBottom(boolean roundBottom) {
        this.roundBottom = roundBottom;
        applyCorners();
    }

    private void applyCorners() {
        float r = DeviceTool.dpToPx(4);
        float t = roundTop ? r : 0;
        float b = roundBottom ? r : 0;
        band.setCornerRadii(new float[]{t, t, t, t, b, b, b, b});
        setBackground(band);
    }
}
