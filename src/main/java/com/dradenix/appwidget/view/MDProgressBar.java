/*
 * Adds nothing to ProgressBar but its two constructors, so it behaves and is styled as a plain
 * ProgressBar.
 */
package com.dradenix.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning progress shown while a widget preview loads.
 */
public class MDProgressBar extends ProgressBar {
    public MDProgressBar(Context context) {
        super(context);
    }

    public MDProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
