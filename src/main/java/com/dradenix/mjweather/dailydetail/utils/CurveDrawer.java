/*
 * Draws the 24-hour tide curve onto a canvas. It also records, in the static labelPoints and
 * dataPoints vectors, where the axis labels and each data point were placed, so other code can
 * position overlays after a draw. All layout values and paints are static and shared. draw is
 * synchronized, recomputes the range, spacing and scale fields on each call, and creates the
 * paints lazily through ensureInit. valueToY turns a value into a y offset below the top margin,
 * and addYAxisLabels adds four evenly spaced axis labels.
 */
package com.dradenix.mjweather.dailydetail.utils;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.utils.draw.DataPoint;
import com.dradenix.mjweather.dailydetail.utils.draw.FloatPoint;
import com.dradenix.mjweather.dailydetail.utils.enumdata.ALIGN_TYPE;
import com.dradenix.skinshop.util.Util;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.text.DecimalFormat;
import java.util.Vector;

public class CurveDrawer {
	private static boolean initialized;
	private static int strokeWidth = 7;
	private static float barWidth, xSpacing;
	private static float minValue, maxValue;
	private static float yScale;

	private static Path curvePath;
	private static Path verticalPath;

	private static Paint curvePaint;
	private static Paint glowPaint;
	private static Paint fillPaint;
	private static Paint textPaint;
	private static Paint bigTextPaint;

	private static Paint dashPaint;
	private static PaintFlagsDrawFilter drawFilter;

	private static float bigTextSize, textSize;
	private static int screenWidth;

	public enum TYPE {
		TIDE
	}
	/**
	 * Both vectors are cleared and refilled on every draw that passes the parameter check, so
	 * their contents reflect the most recent such call.
	 */
	public static volatile Vector<DataPoint> labelPoints = new Vector<DataPoint>();
	public static volatile Vector<DataPoint> dataPoints = new Vector<DataPoint>();

	/**
	 * 为适配不同密度的屏幕由dp转换成像素的值,只在类中使用
	 */
	private static int scaleToPx(double x) {
		// Adding 0.5 before truncating rounds to the nearest pixel; 17 at density 1.5 gives 25.5 +
		// 0.5 = 26.
		return (int) (x * DeviceTool.getScreenDensity() + 0.5);
	}

	/**
	 * 绘制曲线
	 */
	public static synchronized void draw(Canvas canvas, Vector<DataPoint> points, float barHeight, float textAreaHeight, float rangeMin, float rangeMax, float lastTime, int selectedIndex) {

		// Invalid input only logs an error and leaves the canvas and both point vectors untouched.
		// barHeight serves as the horizontal extent of the drawing and textAreaHeight as the
		// vertical one.
		if (canvas == null || points == null || points.size() == 0 || barHeight <= 0 || rangeMax < rangeMin
				|| textAreaHeight <= 0) {
			MJLogger.error(CurveDrawer.class.getSimpleName(), "Parameter Error in CurveDrawer.draw()!");
			return;
		}

		CurveDrawer.minValue = rangeMin;
		CurveDrawer.maxValue = rangeMax;
		int pointsCount = points.size();
		ensureInit();
		canvas.setDrawFilter(drawFilter);

		float valueRange = maxValue - minValue;
		float textHeight = DrawUtil.textHeight("ffgg", textPaint);
		canvas.clipRect(0, 0, barHeight, textAreaHeight);
		// Each point gets one slot of width; e.g. barHeight 1030 with 10 points gives xSpacing 100
		// and barWidth 80.
		xSpacing = barHeight / (pointsCount + 0.3f);
		barWidth = xSpacing * 0.8f;
		// 留给文字的上下的空间
		float textSpacing = scaleToPx(17);
		float yOffset = textHeight + textSpacing;
		float bottomY = textHeight + textSpacing;
		// The value range is mapped into the height left after reserving one text line plus 17dp
		// at both top and bottom. E.g. a 400px height with 40px reserved on each side and a range
		// of 0 to 4 gives 80px per unit.
		yScale = (textAreaHeight - yOffset - bottomY) / valueRange;
		if (labelPoints == null) {
			labelPoints = new Vector<DataPoint>();
		} else {
			labelPoints.clear();
		}
		if (dataPoints == null) {
			dataPoints = new Vector<DataPoint>();
		} else {
			dataPoints.clear();
		}
		// Label order matters to readers that find entries by tag. First comes the x range, with
		// barHeight in the y slot. Next come barWidth and half a slot, then the optional sea
		// level, then the y-axis labels.
		DataPoint xLabel = new DataPoint(0, barHeight);
		xLabel.setTag("TAG_X_RANGE");
		labelPoints.add(xLabel);
		DataPoint beginLabel = new DataPoint(barWidth, xSpacing * 0.5f);
		beginLabel.setTag("TAG_BEGIN_AND_END_X");
		labelPoints.add(beginLabel);
		float seaLevel = -65535;
		// If the first point's sea-level text does not parse, the initial value is kept. In either
		// case the sea-level label is added only when the value lies within the range.
		try {
			seaLevel = Float.parseFloat(points.get(0).getSeaLevel());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (seaLevel >= minValue && seaLevel <= maxValue) {
			float seaY = yOffset + valueToY(seaLevel);
			DataPoint seaPoint = new DataPoint(0, seaY);
			seaPoint.setTag("TAG_SEA_LEVEL");
			labelPoints.add(seaPoint);
		}
		addYAxisLabels(yOffset);

		float lastXpos = 0, lastYpos = 0;
		float prevXpos = 0, prevYpos = 0;
		// lastTime shifts every point horizontally; each point's x is its slot index multiplied by
		// xSpacing.
		float firstXpos = barWidth + lastTime;
		int i = 0;
		float tmpLastPos = 0;
		for (i = 0; i < pointsCount; i++) {
			DataPoint point = points.get(i);
			float value = point.getY();
			lastXpos = firstXpos + point.getX() * xSpacing;
			lastYpos = yOffset + valueToY(value);
			DataPoint p = new DataPoint(lastXpos, lastYpos);
			dataPoints.add(p);
			// tmpLastPos keeps the selected point's x. It stays 0 when selectedIndex matches no
			// point, so the bright segment drawn later then starts at the left edge.
			if (selectedIndex == i) {
				tmpLastPos = lastXpos;
			}
			/**
			 * 点连接成曲线
			 */
			if (i == 0) {
				curvePath.reset();
				curvePath.moveTo(lastXpos, lastYpos);
			} else {
				// Each previous point becomes a control point and the segment ends at the midpoint
				// to the current one, which rounds the corners. The lineTo after the loop finishes
				// the curve at the last point.
				curvePath.quadTo(prevXpos, prevYpos, (lastXpos + prevXpos) / 2, (lastYpos + prevYpos) / 2);
			}
			/**
			 * 画垂直的直线
			 */
			String text = point.getTag();
			String value2 = point.getContent();
			// Points with content get a dashed line down to the minimum-value baseline and their
			// content drawn just above that baseline, dimmed for points before the selected index.
			if (Util.isNotNullOrEmpty(value2)) {
				verticalPath.reset();
				verticalPath.moveTo(lastXpos, yOffset + valueToY(minValue));
				verticalPath.lineTo(lastXpos, lastYpos);
				canvas.drawPath(verticalPath, dashPaint);
				if (i < selectedIndex) {
					bigTextPaint.setAlpha(80);
				} else {
					bigTextPaint.setAlpha(255);
				}
				DrawUtil.drawAlignedAt(canvas, bigTextPaint, ALIGN_TYPE.CENTER_BOTTOM, lastXpos, yOffset + valueToY(minValue), value2);
			}

			// textPaint is shared, so the alpha set here carries over to later points. With a
			// selection, labels from the first point up to the one before the selection are dim
			// (80), and labels from the selection on are full, because alpha changes only at index
			// 0 and at the selected index.
			if (selectedIndex == -1) {
				textPaint.setAlpha(255);
			} else {
				if (i == 0) {
					textPaint.setAlpha(80);
				}
				if (i == selectedIndex) {
					textPaint.setAlpha(255);
				}
			}
			/**
			 *画下部的文字
			 */
			DrawUtil.drawAlignedAt(canvas, textPaint, ALIGN_TYPE.CENTER_BOTTOM, lastXpos, textAreaHeight - scaleToPx(8), text);
			prevYpos = lastYpos;
			prevXpos = lastXpos;
		}
		// 画整个折线
		curvePath.lineTo(lastXpos, lastYpos);
		// The whole curve is drawn faintly with glowPaint. Then only the part from the selected
		// point to the last point is redrawn at full opacity with curvePaint, inside a clip.
		canvas.drawPath(curvePath, glowPaint);

		// 画时间轴前后区域的折线
		canvas.save();
		// 最后 当前时刻的折线
		canvas.clipRect(tmpLastPos, 0, lastXpos, yOffset + valueToY(minValue));
		canvas.drawPath(curvePath, curvePaint);
		canvas.restore();
		// The same path is then extended down to the baseline and back to the first point's x, and
		// the fill style closes it into the translucent area under the curve.
		FloatPoint point = points.get(0);
		curvePath.lineTo(lastXpos, valueToY(minValue) + yOffset);
		curvePath.lineTo(firstXpos + point.getX() * xSpacing, yOffset + valueToY(minValue));
		canvas.drawPath(curvePath, fillPaint);
	}

	private static void addYAxisLabels(float yOffset) {
		int count = 4;
		// Produces four labels from minValue to maxValue; e.g. a range of 0 to 3 gives step 1 and
		// labels 0, 1, 2 and 3, each formatted with at most two decimals. Only the first label
		// carries TAG_YAXIS_0.
		float step = (maxValue - minValue) / (count - 1);
		for (int i = 0; i < count; i++) {
			float value = minValue + i * step;
			float y = yOffset + valueToY(value);
			String tag = i == 0 ? "TAG_YAXIS_0" : "TAG_YAXIS";
			DataPoint label = new DataPoint(0, y);
			label.setTag(tag);
			DecimalFormat decimalFormat = new DecimalFormat("#.##");
			label.setContent(decimalFormat.format(value));

			labelPoints.add(label);
		}
	}

	/**
	 * maxValue maps to 0 and minValue to the full plotted height, because screen y grows downward;
	 * callers add yOffset. With yScale 80 and a maximum of 4, value 1 gives 240.
	 */
	private static float valueToY(float value) {
		return (maxValue - value) * yScale;
	}

	private static void ensureInit() {
		if (!initialized) {
			initPaints();
		}
	}

	/**
	 * 初始化曲线绘图画笔
	 */
	public synchronized static void initPaints() {
		bigTextSize = DeviceTool.getDimension(R.dimen.curve_big_text_size);
		textSize = DeviceTool.getDimension(R.dimen.curve_text_size);
		screenWidth = DeviceTool.getScreenWidth();
		// Stroke width steps with screen width: above 720px gives 5, above 480px gives 3, and
		// anything else gives 2.
		if (screenWidth > 720) {
			strokeWidth = 5;
		} else if (screenWidth > 480) {
			strokeWidth = 3;
		} else {
			strokeWidth = 2;
		}
		if (curvePath == null) {
			curvePath = new Path();
		}
		if (verticalPath == null) {
			verticalPath = new Path();
		}
		if (curvePaint == null) {
			curvePaint = new Paint();
			// setColor with 0xffffff sets a zero alpha, so each paint's setAlpha must come after
			// it for the color to be visible.
			curvePaint.setColor(0xffffff);
			curvePaint.setAlpha(255);
			curvePaint.setStrokeWidth(strokeWidth);
			curvePaint.setStyle(Paint.Style.STROKE);
			curvePaint.setAntiAlias(true);
		}
		if (glowPaint == null) {
			glowPaint = new Paint();
			glowPaint.setColor(0xffffff);
			glowPaint.setAlpha(80);
			glowPaint.setStrokeWidth(5f);
			glowPaint.setStyle(Paint.Style.STROKE);
			glowPaint.setAntiAlias(true);
		}
		if (dashPaint == null) {
			dashPaint = new Paint();
			dashPaint.setAntiAlias(true);
			dashPaint.setDither(true);
			dashPaint.setStyle(Paint.Style.STROKE);
			// Dashes are 5px on and 5px off, starting 1px into the pattern.
			DashPathEffect effect = new DashPathEffect(new float[] {5, 5, 5, 5}, 1);
			dashPaint.setPathEffect(effect);
			dashPaint.setColor(-1);
			dashPaint.setStrokeWidth(2f);
			dashPaint.setAlpha(50);
		}
		if (fillPaint == null) {
			fillPaint = new Paint();
			fillPaint.setColor(0xffffff);
			fillPaint.setAlpha(22);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setAntiAlias(true);
		}
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setTextSize(textSize);
			textPaint.setColor(0xffffff);
			textPaint.setAlpha(80);
		}
		if (bigTextPaint == null) {
			bigTextPaint = new Paint();
			bigTextPaint.setColor(0xffffff);
			bigTextPaint.setAlpha(255);
			bigTextPaint.setTextSize(bigTextSize);
		}
		if (drawFilter == null) {
			drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}
		initialized = true;
	}

}
