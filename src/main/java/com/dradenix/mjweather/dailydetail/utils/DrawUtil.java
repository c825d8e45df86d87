/*
 * Draws text so that a chosen point of its bounding box sits at given coordinates. alignedOrigin
 * turns an anchor, an alignment, a width and a height into the box's top-left corner. drawAligned
 * measures the text and converts that corner into the baseline that Canvas.drawText expects, and
 * textHeight returns a font's line height.
 */
package com.dradenix.mjweather.dailydetail.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dradenix.mjweather.dailydetail.utils.draw.FloatPoint;
import com.dradenix.mjweather.dailydetail.utils.enumdata.ALIGN_TYPE;
import com.dradenix.skinshop.util.Util;

public class DrawUtil {

	/**
	 * 把文字用一定的对齐方式绘制在坐标上
	 */
	public static void drawAligned(Canvas canvas, Paint paint, ALIGN_TYPE type, FloatPoint alignedPoint,
			String text) {
		if (canvas == null || paint == null || Util.isNullOrEmpty(text)) {
			return;
		}

		// The box height is the font's descent minus its ascent, independent of the particular
		// text.
		Paint.FontMetrics fm = paint.getFontMetrics();

		FloatPoint recorrectedPoint = alignedOrigin(type,
		alignedPoint,  paint.measureText(text),
				fm.descent - fm.ascent);
		// y轴默认方向向下坐标是金字塔式的增大。x默认从左向右增大
		paint.setTextAlign(Paint.Align.LEFT);
		// Alignment is forced to LEFT because the origin is already the left edge, and adding the
		// absolute ascent moves from the box top to the baseline. E.g. CENTER_BOTTOM at (100, 200)
		// for 40 by 20 text gives top-left (80, 180), drawn at baseline 180 plus the ascent.
		canvas.drawText(text, recorrectedPoint.getX(), recorrectedPoint.getY()+Math.abs(fm.ascent), paint);
	}

	public static void drawAlignedAt(Canvas canvas, Paint paint, ALIGN_TYPE type,
			float x, float y,
			String text) {
		drawAligned(canvas, paint, type, new FloatPoint(x, y), text);
	}

	public static FloatPoint alignedOrigin(ALIGN_TYPE type, FloatPoint point, float w,
			float h) {
		float l = 0, t = 0;

		// Null arguments or a non-positive size give a default FloatPoint instead of an aligned
		// one.
		if (point == null || type == null || w <= 0 || h <= 0) {
			return new FloatPoint();
		} else {
			float x1 = point.getX();
			float y1 = point.getY();

			switch (type) {
			case LEFT_TOP:
				l = x1;
				t = y1;
				break;
			case RIGHT_TOP:
				l = x1 - w;
				t = y1;
				break;
			case RIGHT_BOTTOM:
				l = x1 - w;
				t = y1 - h;
				break;
			case LEFT_BOTTOM:
				l = x1;
				t = y1 - h;
				break;
			case LEFT_CENTER:
				l = x1;
				t = y1 - h / 2f;
				break;
			case RIGHT_CENTER:
				l = x1 - w;
				t = y1 - h / 2f;
				break;
			case CENTER_TOP:
				l = x1 - w / 2f;
				t = y1;
				break;
			case CENTER_BOTTOM:
				l = x1 - w / 2f;
				t = y1 - h;
				break;
			case CENTER:
				l = x1 - w / 2f;
				t = y1 - h / 2f;
				break;
			default:
				break;
			}
		}
		return new FloatPoint(l, t);
	}

	/**
	 * Only checks that the text is non-empty; the height comes from the font metrics alone. Empty
	 * text or a null paint gives 0.
	 */
	public static float textHeight(String text, Paint paint){
		float fontHeight = 0;
		if(Util.isNullOrEmpty(text) || paint == null){

		} else {
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			fontHeight = fontMetrics.descent - fontMetrics.ascent;
		}

		return fontHeight;
	}
}
