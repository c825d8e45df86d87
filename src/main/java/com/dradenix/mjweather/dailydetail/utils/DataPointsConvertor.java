/*
 * Converts tide trend entries into the DataPoint vector that CurveDrawer draws, finds the value
 * range of such a vector, and looks up label points by tag.
 */
package com.dradenix.mjweather.dailydetail.utils;

import com.dradenix.mjweather.dailydetail.entity.TideTrend24Hour;
import com.dradenix.mjweather.dailydetail.utils.draw.DataPoint;
import com.dradenix.mjweather.dailydetail.utils.draw.FloatPoint;
import com.dradenix.skinshop.util.Util;
import com.dradenix.tool.log.MJLogger;

import java.util.List;
import java.util.Vector;

public class DataPointsConvertor {

	/**
	 * Returns the first index whose tag contains the given text rather than equals it, so
	 * "TAG_YAXIS" matches a TAG_YAXIS_0 entry that comes earlier. Null or empty input gives -1.
	 */
	public static int indexOfTag(List<DataPoint> points, String tag) {
		if (points != null && points.size() != 0 && !Util.isNullOrEmpty(tag)) {
			for (int i = 0; i < points.size(); i++) {
				if (Util.isNotNullOrEmpty(points.get(i).getTag())
						&& points.get(i).getTag().contains(tag)) {
					return i;
				}
			}
		}
		return -1;
	}


	public static Vector<DataPoint> fromTideTrends(List<TideTrend24Hour> tide24Hour) {
		// Null or empty input yields null rather than an empty vector.
		if (tide24Hour == null || tide24Hour.size() == 0) {
			return null;
		}
		// x is the running index and y is the level divided by 100, so level 235 gives 2.35. The
		// hour becomes the bottom label tag and the content becomes the text above the vertical
		// line. The sea level is stored as a string, which CurveDrawer parses from the first
		// point.
		Vector<DataPoint> points = new Vector<DataPoint>(tide24Hour.size());
		for (int i = 0; i < tide24Hour.size(); i++) {
			TideTrend24Hour onceTrend = tide24Hour.get(i);
			MJLogger.info("TideTrend24Hour", onceTrend.toString());
			onceTrend.getContent();
			DataPoint point = new DataPoint(points.size(), onceTrend.level/100f);
			point.setContent(onceTrend.getContent());
			point.setTag(onceTrend.hour);
			point.setSeaLevel(onceTrend.mSeaLevel + "");
			points.add(point);
		}
		return points;
	}


	/**
	 * Returns the minimum y as x and the maximum y as y; e.g. y values 2, 5 and 1 give (1, 5). A
	 * null or empty vector gives a default FloatPoint.
	 */
	public static FloatPoint getRange(Vector<DataPoint> points) {
		if (points == null || points.size() == 0) {
			return new FloatPoint();
		}

		float left = 0f, right = 0;
		for (int i = 0; i < points.size(); i++) {
			float current = points.get(i).getY();
			if (i == 0) {
				left = current;
				right = current;
			} else if (current > right) {
				right = current;
			} else if (current < left) {
				left = current;
			}
		}
		return new FloatPoint(left, right);
	}
}
