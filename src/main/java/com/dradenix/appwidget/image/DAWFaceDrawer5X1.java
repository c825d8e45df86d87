/*
 * Holds one lazily created drawer for the 5x1 D face. Every getInstance call after the first gives
 * it a fresh ImageRemoteViews5X1, so actions recorded for an earlier render are not carried over.
 */
package com.dradenix.appwidget.image;

import android.content.Context;

public class DAWFaceDrawer5X1 extends DAWFaceDrawer {
	private static DAWFaceDrawer5X1 instance;

	public static DAWFaceDrawer5X1 getInstance(Context context) {
		if (instance == null) {
			instance = new DAWFaceDrawer5X1(context);
		} else {
			instance.setRemoteViews(new ImageRemoteViews5X1(context));
		}
		return instance;
	}

	private DAWFaceDrawer5X1(Context context) {
		super(new ImageRemoteViews5X1(context));
	}
}
