/*
 * Fits the parent icon ad layout into a square discount slot, using one dimension for the maximum
 * size, the video height and the icon bounds.
 */
package com.dradenix.mjad.common.view.creater.position;

import android.content.Context;
import android.view.View;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.view.creater.style.AdIconViewCreater;
import com.dradenix.tool.DeviceTool;

/**
 * 优惠广告
 */
public class AdDiscountViewCreater extends AdIconViewCreater {
	public AdDiscountViewCreater(Context context) {
		super(context);
	}

	@Override
	protected void bindViews(View adView) {
		super.bindViews(adView);
		int size = (int) DeviceTool.getDimension(R.dimen.ad_discount_width);
		setMaxSize(size, size);
		this.videoHeight = size;
		if (iconView != null) {
			iconView.setMaxWidth(size);
			iconView.setMaxHeight(size);
			// Arguments run left, top, right, bottom, so only the left and bottom edges get the
			// discount padding.
			iconView.setPadding((int) DeviceTool.getDimension(R.dimen.mj_ad_discount_pading),0, 0,
					(int) DeviceTool.getDimension(R.dimen.mj_ad_discount_pading));
		}
	}
}
