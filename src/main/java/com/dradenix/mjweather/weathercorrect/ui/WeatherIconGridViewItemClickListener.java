package com.dradenix.mjweather.weathercorrect.ui;

import android.view.View;

/**
 * Callback for taps on a cell of the weather icon grid.
 */
public interface WeatherIconGridViewItemClickListener {

	/**
	 * WeatherIconGridView点击事件
	 * @param position 点击第index个条目元素
	 * @param view 被点击的条目view
	 */
	void onClick(int position, View view);
}
