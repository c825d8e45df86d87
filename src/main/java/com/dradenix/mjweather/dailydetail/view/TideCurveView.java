/*
 * Draws the 24-hour tide trend as a curve. setDataToView widens the view to 51dp per entry,
 * converts the entries into data points and queues them. The next onDraw adopts the queued points
 * and hands them to CurveDrawer, together with a vertical range and the index of the point tagged
 * as now.
 */
package com.dradenix.mjweather.dailydetail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.entity.TideTrend24Hour;
import com.dradenix.mjweather.dailydetail.utils.CurveDrawer;
import com.dradenix.mjweather.dailydetail.utils.DataPointsConvertor;
import com.dradenix.mjweather.dailydetail.utils.draw.DataPoint;
import com.dradenix.mjweather.dailydetail.utils.draw.FloatPoint;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.List;
import java.util.Vector;

/**
 * Des: 潮汐趋势View
 */
public class TideCurveView extends View {
	private Vector<DataPoint> points;
	private Vector<DataPoint> pendingPoints;
	private Paint linePaint;
	private boolean yesterday = false;

	public TideCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TideCurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		MJLogger.logDebug("TideCurveView", "onDraw()"); //$NON-NLS-2$

		// Only a non-empty pending list replaces the current points, so an empty conversion leaves
		// the last drawn curve in place.
		if (pendingPoints != null && pendingPoints.size() > 0) {
			points = pendingPoints;
			pendingPoints = null;
		}
		if (points == null) {
			return;
		}

		// originX below lies half a span to the left of the range's X. For a range of (2, 6) it is
		// 2 - (6 - 2) / 2 = 0, and yAxisMax is 6.
		float viewWidth = this.getWidth();
		float viewHeight = this.getHeight();
		// 获取数据点的范围
		FloatPoint range = DataPointsConvertor.getRange(points);
		// 确定坐标系的原点位置
		float originX = range.getX() - (range.getY() - range.getX()) / 2;
		// 确定坐标系的Y轴最大值
		float yAxisMax = range.getY();
		// When showing yesterday, the index is set to size(), one past the last point, instead of
		// the position of the now tag.
		int now = DataPointsConvertor.indexOfTag(points, DeviceTool.getString(R.string.now));
		if (yesterday) {
			now = points.size();
		}
		CurveDrawer.draw(canvas, points, viewWidth, viewHeight, originX, yAxisMax,
				-DeviceTool.dpToPx(20), now);
	}

	/**
	 * @param listTide24Hour 设置数据
	 */
	public void setDataToView(List<TideTrend24Hour> listTide24Hour) {

		if (listTide24Hour == null || listTide24Hour.size() == 0) {
			return;
		}

		// TODO: 封装
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		// Needs layout params to exist already, as they do after inflation. For example, 24
		// entries make the view 24 × 51dp = 1224dp wide.
		layoutParams.width = DeviceTool.dpToPx(51) * (listTide24Hour.size());
		this.setLayoutParams(layoutParams);

		// 初始化画笔
		linePaint = new Paint();
		linePaint.setColor(0xffffff);
		linePaint.setStrokeWidth(7);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		pendingPoints = DataPointsConvertor.fromTideTrends(listTide24Hour);
		// postInvalidate can be called off the UI thread; drawing happens later, when onDraw swaps
		// in pendingPoints.
		postInvalidate();
	}

	public void setYesterday(boolean isYesterday){
	    this.yesterday = isYesterday;
    }
}
