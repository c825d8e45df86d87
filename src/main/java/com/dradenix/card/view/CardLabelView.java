/*
 * Draws a rounded-rectangle badge filled with one color, with a single line of text centred in it.
 * init sets a 4 dp corner radius, an 11 dp text size and default colors, and measures the font
 * once. onSizeChanged then caches the background rectangle and the text anchor, which onDraw uses
 * without recomputing.
 */
package com.dradenix.card.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.dradenix.tool.DeviceTool;

public class CardLabelView extends View {

    private Paint backgroundPaint;
    private Paint textPaint;

    private String text;
    private RectF rect;
    private float radius;

    private float textOffset;
    private float textX;
    private float textY;

    public CardLabelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardLabelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        rect = new RectF();
        radius = DeviceTool.dpToPx(4);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xffff8282);
        backgroundPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float textSizePx = DeviceTool.dpToPx(11);
        textPaint.setTextSize(textSizePx);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        // top is negative and bottom positive, so their sum is the net offset used to centre the
        // glyph box vertically. It holds only while the text size set here is unchanged.
        textOffset = metrics.top + metrics.bottom;
        text = "";
    }

    @Override protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        canvas.drawText(text, textX, textY, textPaint);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect.set(0, 0, w, h);
        textX = w / 2f;

        float center = h / 2f;
        // Equals center minus textOffset / 2, which puts the midpoint of the font's top and bottom
        // on the view's centre. For h = 40, top = -12 and bottom = 3, textOffset is -9 and the
        // baseline lands at 24.5.
        textY = (center + center - textOffset) / 2;
    }

    public void setBGColor(@ColorInt int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(@ColorInt int color) {
        // This setter does not invalidate, so the new color appears on the next redraw, for
        // example one caused by setText or setBGColor.
        textPaint.setColor(color);
    }
}
