/*
 * Holds one lazily created drawer for the 5x2 D face. Every getInstance call after the first gives
 * it a fresh ImageRemoteViews5X2, so actions recorded for an earlier render are not carried over.
 */
package com.dradenix.appwidget.image;

import android.content.Context;

public class DAWFaceDrawer5X2 extends DAWFaceDrawer {
	private static DAWFaceDrawer5X2 instance;

	public static DAWFaceDrawer5X2 getInstance(Context context) {
		if (instance == null) {
			instance = new DAWFaceDrawer5X2(context);
		} else {
			instance.setRemoteViews(new ImageRemoteViews5X2(context));
		}
		return instance;
	}

	private DAWFaceDrawer5X2(Context context) {
		super(new ImageRemoteViews5X2(context));
	}
}
