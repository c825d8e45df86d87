/*
 * Shows a rank place as centred text, coloured by place.
 */
package com.dradenix.newliveview.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Place of a user in a rank list. The first three places get their own colours.
 */
public class LevelView extends AppCompatTextView {

    private static final int[] TOP_COLORS = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835};

    public LevelView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setLevel(int level) {
        setText(String.valueOf(level));
        // Level 2 takes the second colour; 0, negative values and 4 or more fall back to dark
        // grey.
        setTextColor(level >= 1 && level <= TOP_COLORS.length ? TOP_COLORS[level - 1] : Color.DKGRAY);
    }
}
