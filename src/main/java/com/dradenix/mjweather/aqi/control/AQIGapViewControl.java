/*
 * Supplies a plain spacer view between sections. After inflation its height is set to gapDp
 * through LinearLayout parameters, so it is meant to sit inside a LinearLayout. Binding data does
 * nothing.
 */
package com.dradenix.mjweather.aqi.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradenix.http.weather.entity.AqiBean;
import com.dradenix.mjweather.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.viewcontrol.MJViewControl;

/**
 * Controller 间隔View
 */
public class AQIGapViewControl extends MJViewControl<AqiBean> {
	/**
	 * Spacer height in dp, converted to pixels when the view is created.
	 */
	private int gapDp = 10;


	public AQIGapViewControl(Context context) {
		super(context);
	}

	@Override
	protected int getResLayoutId() {
		return R.layout.layout_gap;
	}

	@Override
	protected void onCreatedView(View rootView) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceTool.dpToPx(gapDp));
		rootView.setLayoutParams(params);
	}

	@Override
	public void onBindViewData(AqiBean entity) {


	}
}
