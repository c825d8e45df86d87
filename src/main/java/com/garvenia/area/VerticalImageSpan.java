/*
 * Draws a bitmap inline with text, centred vertically between the line's top and bottom. getSize
 * returns the drawable's right bound as the width and sets font metrics around the drawable's
 * middle.
 */
package com.garvenia.area;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 功能：  垂直居中的Span
 **/
public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Context context, Bitmap b) {
		super(context, b);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		// Example: top 0, bottom 60, drawable bottom 40 gives (60 - 40) / 2 + 0 = 10.
		int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;

			// Example: drHeight 40, fontHeight 20 gives top 15 and bottom 25, so ascent and top
			// become -25 and descent and bottom become 15.
			int top = drHeight / 2 - fontHeight / 4;
			int bottom = drHeight / 2 + fontHeight / 4;

			fm.ascent = -bottom;
			fm.top = -bottom;
			fm.bottom = top;
			fm.descent = top;
		}
		return rect.right;
	}
}
