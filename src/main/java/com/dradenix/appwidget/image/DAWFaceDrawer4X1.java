/*
 * Holds one lazily created drawer for the 4x1 D face. Every getInstance call after the first gives
 * it a fresh ImageRemoteViews4X1, so actions recorded for an earlier render are not carried over.
 */
package com.dradenix.appwidget.image;

import android.content.Context;

public class DAWFaceDrawer4X1 extends DAWFaceDrawer {
	private static DAWFaceDrawer4X1 instance;

	public static DAWFaceDrawer4X1 getInstance(Context context) {
		if (instance == null) {
			instance = new DAWFaceDrawer4X1(context);
		} else {
			instance.setRemoteViews(new ImageRemoteViews4X1(context));
		}
		return instance;
	}

	private DAWFaceDrawer4X1(Context context) {
		super(new ImageRemoteViews4X1(context));
	}
}
