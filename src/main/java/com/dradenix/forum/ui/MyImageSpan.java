/*
 * ImageSpan for a bitmap that draws from the line top and reports font metrics sized to the image,
 * so a tall image makes the line taller.
 */
package com.dradenix.forum.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class MyImageSpan extends ImageSpan
  {
    public MyImageSpan(Context context, Bitmap bitmap)
    {
      super(context, bitmap);
    }

    /**
     * 让ImageSpan上移
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
        Paint paint)
    {
      // Draws at (x, top) and ignores the baseline y, relying on getSize having stretched the line
      // to fit the image.
      Drawable d = getDrawable();
      canvas.save();
      canvas.translate(x,  top);
      d.draw(canvas);
      canvas.restore();
    }

    /**
     * 行高由图片高度决定，图片中心位于基线上方四分之一字高处
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fm)
    {
      Drawable d = getDrawable();
      Rect rect = d.getBounds();

      if (fm != null) {
        FontMetricsInt fmPaint = paint.getFontMetricsInt();
        int fontHeight = fmPaint.bottom - fmPaint.top;
        int halfDrHeight = (rect.bottom - rect.top) / 2;
        int quarterFontHeight = fontHeight / 4;
        // Example: a font with top -30 and bottom 8 gives a height of 38 and a quarter of 9. A 40
        // px image gives a half of 20, so ascent and top become -29 and descent and bottom become
        // 11.
        int bottom = halfDrHeight - quarterFontHeight;
        fm.top = fm.ascent = -(halfDrHeight + quarterFontHeight);
        fm.bottom = bottom;
        fm.descent = bottom;
      }

      // The width is the drawable's right bound, which equals its width when the bounds start at
      // 0.
      return rect.right;
    }
  }
