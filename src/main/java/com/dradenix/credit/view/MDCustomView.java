/*
 * Relative layout whose background switches between a fixed grey when disabled and enabledColor
 * when enabled; it keeps redrawing itself for as long as a view animation runs.
 */
package com.dradenix.credit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MDCustomView extends RelativeLayout {

    final int disabledColor = Color.parseColor("#E2E2E2");
    /**
     * Starts at 0, a fully transparent color, unless it is assigned before setEnabled(true).
     */
    int enabledColor;
    boolean animating = false;

    public MDCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setBackgroundColor(enabledColor);
        } else
            setBackgroundColor(disabledColor);
        invalidate();
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (animating) {
            // Requesting another draw from inside onDraw repeats every frame until onAnimationEnd
            // clears the flag.
            invalidate();
        }
    }
}
