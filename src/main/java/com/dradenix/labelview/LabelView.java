/*
 * Draws the view's normal text, then draws a second string right-aligned against the inner right
 * edge on the same baseline. The second string uses the view's current text size and color.
 */
package com.dradenix.labelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label: its own text on the left and a second text drawn at its right edge.
 */
public class LabelView extends TextView {

    private String rightText;
    /**
     * Reused for every draw. Its size and color are copied from the view in onDraw, so the right
     * text follows later font or color changes.
     */
    private final Paint rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRightText(String text) {
        rightText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(rightText)) {
            return;
        }
        rightPaint.setTextSize(getTextSize());
        rightPaint.setColor(getCurrentTextColor());
        // Right-aligns the text: with width 300, right padding 10 and a measured width of 50,
        // drawing starts at x = 240.
        float x = getWidth() - getPaddingRight() - rightPaint.measureText(rightText);
        canvas.drawText(rightText, x, getBaseline(), rightPaint);
    }
}
