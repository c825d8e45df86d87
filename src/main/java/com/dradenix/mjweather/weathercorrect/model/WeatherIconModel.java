/*
 * Holds one cell of the weather icon grid: label and drawable resources, weather code, selection
 * flag and click listener.
 */
package com.dradenix.mjweather.weathercorrect.model;

import com.dradenix.mjweather.weathercorrect.ui.WeatherIconGridViewItemClickListener;

public class WeatherIconModel {

	public int nameRes; // 文字按钮
	public int iconRes; // 图标
	public boolean selected; // 图标是否被选择

	public int weatherId;
	public WeatherIconGridViewItemClickListener clickListener;


}
