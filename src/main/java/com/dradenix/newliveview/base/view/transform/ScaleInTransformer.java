/*
 * Scales pages down toward 85% as they move away from the centre, with the pivot on the edge that
 * faces the centred page; these settings run after the base class's inner transformer.
 */
package com.dradenix.newliveview.base.view.transform;

import android.view.View;

public class ScaleInTransformer extends BasePageTransformer {

	private float minScale = 0.85f;

	@Override
	public void applyTransform(View page, float position) {

		int pageWidth = page.getWidth();
		// 沿Y轴缩放使用pivotY对称中心轴
		page.setPivotY(page.getHeight() / 2);
		page.setPivotX(pageWidth / 2);
		if (position < -1f) { // [-Infinity,-1)
			page.setScaleX(minScale);
			page.setScaleY(minScale);
			page.setPivotX(pageWidth);
		} else if (position <= 1f) {// [-1,1]
			if (position < 0) {// right In
				// Example: position -0.5 gives 0.85 + 0.5 × 0.15 = 0.925, with pivot X at 75% of
				// the width; at -1 the scale is 0.85 and the pivot sits on the right edge.
				float scaleFactor = minScale + (1 + position) * (1 - minScale);
				page.setScaleX(scaleFactor);
				page.setScaleY(scaleFactor);
				page.setPivotX(pageWidth * (0.5f + 0.5f * (-position)));
			} else {// left In
				float scaleFactor = minScale + (1 - position) * (1 - minScale);
				page.setScaleX(scaleFactor);
				page.setScaleY(scaleFactor);
				page.setPivotX(pageWidth * (0.5f * (1 - position)));
			}
		} else {// (1, +Infinity]
			page.setPivotX(0);
			page.setScaleX(minScale);
			page.setScaleY(minScale);
		}
	}
}
