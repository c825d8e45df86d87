/*
 * Fills one day's forecast into the daily-detail layout inside the given scroll view: weather
 * icon, high and low temperature, condition text, wind text and an optional air-quality badge.
 * updateDayView does all the work in one pass and looks up every view by id on each call, so it
 * can be called again for another day on the same scroll view. joinRange builds the day-to-night
 * phrases, and aqiLevelDrawable maps an air-quality level to a background drawable.
 */
package com.dradenix.mjweather.dailydetail.presenter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.base.AqiValueProvider;
import com.dradenix.base.WeatherDrawableBig;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.ObservableScrollView;
import com.dradenix.preferences.units.UNIT_SPEED;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.ForecastDayList;

public class DetailWeatherControl {

	/**
	 * Resolves the badge background for an air-quality level through AqiValueProvider's
	 * level-to-resource mapping.
	 */
	private Drawable aqiLevelDrawable(int level) {
		int drawableResId = AqiValueProvider.getBkLevelIcon(level);
		return Utils.getDrawable(drawableResId);
	}

	/**
	 * Joins two texts with the localized "to" string only when both are present and differ; e.g.
	 * "Sunny" and "Cloudy" give Sunny + to + Cloudy. Two equal texts give just one of them, one
	 * empty text gives the other, and two empty texts give an empty string.
	 */
	private String joinRange(String text1, String text2) {
		if (!TextUtils.isEmpty(text1) &&
				!TextUtils.isEmpty(text2) &&
				!TextUtils.equals(text1, text2)) {
			return text1 + AppDelegate.getAppContext().getString(R.string.to) + text2;
		} else if (!TextUtils.isEmpty(text1)) {

			return text1;
		} else if (!TextUtils.isEmpty(text2)) {

			return text2;
		} else {
			return "";
		}
	}


	public void updateDayView(ForecastDayList.ForecastDay day, ObservableScrollView scrollView) {
		RelativeLayout contentLayout = (RelativeLayout) scrollView.findViewById(R.id.rl_aqi_content);

		TextView tempTextView = (TextView) scrollView.findViewById(R.id.daily_detail_temp_today);
		TextView aqiTextView = (TextView) scrollView.findViewById(R.id.tv_aqi_num_today);
		TextView aqiDesTextView = (TextView) scrollView.findViewById(R.id.tv_aqi_daily_detail_today);
		TextView weatherTextView = (TextView) scrollView.findViewById(R.id.tv_detail_weather);
		TextView smallWeatherTextView = (TextView) scrollView.findViewById(R.id.tv_detail_weather_small);
		TextView windTextView = (TextView) scrollView.findViewById(R.id.tv_detail_wind);
		ImageView weatherIcon = (ImageView) scrollView.findViewById(R.id.daily_detail_pic);

		// The icon comes from the daytime icon code only.
		int weatherDrawableID = new WeatherDrawableBig(day.mIconDay).getDrawableId(true);
		weatherIcon.setImageResource(weatherDrawableID);

		String min = UNIT_TEMP.getValueStringByCurrentUnitTemp(day.mTemperatureLow, false);
		String max = UNIT_TEMP.getValueStringByCurrentUnitTemp(day.mTemperatureHigh, false);
		// Shows the high first, then the low, with the unit symbol appended once at the end; e.g.
		// 28 and 19 give "28/19" followed by the symbol.
		tempTextView.setText(max + "/" + min + UNIT_TEMP.getSymbolByCurrentUnitTemp());

		String condition = joinRange(day.mConditionDay, day.mConditionNight);
		RelativeLayout.LayoutParams params;
		int leftPadding = DeviceTool.dpToPx(15f);
		int topPaddingForLongText = DeviceTool.dpToPx(40f);
		int topPaddingForShortText = DeviceTool.dpToPx(20f);
		// Conditions of five or more characters go in the large text view with the icon at a 20dp
		// top margin. Shorter or empty ones go in the small view with a 40dp margin. Margins are
		// written into the icon's existing layout params, so its other layout rules are kept.
		if (!TextUtils.isEmpty(condition) && condition.length() >= 5) {
			params = (RelativeLayout.LayoutParams) weatherIcon.getLayoutParams();
			params.setMargins(leftPadding, topPaddingForShortText, 0, 0);
			weatherIcon.setLayoutParams(params);
			smallWeatherTextView.setVisibility(View.GONE);
			weatherTextView.setVisibility(View.VISIBLE);
			weatherTextView.setText(condition);
		} else {
			params = (RelativeLayout.LayoutParams) weatherIcon.getLayoutParams();
			params.setMargins(leftPadding, topPaddingForLongText, 0, 0);
			weatherIcon.setLayoutParams(params);
			smallWeatherTextView.setVisibility(View.VISIBLE);
			weatherTextView.setVisibility(View.GONE);
			smallWeatherTextView.setText(condition);
		}
		String dayWindText =
				UNIT_SPEED.getWindDescription(day.mWindLevelDay, day.mWindSpeedDays);
		String nightWindText =
				UNIT_SPEED.getWindDescription(day.mWindLevelNight, day.mWindSpeedNights);
		String windText = "";
		// Unlike joinRange, the night text is added only when the day text is non-empty and
		// differs from it. An empty day text leaves the wind text empty even if the night text is
		// not.
		if (!TextUtils.isEmpty(dayWindText) && !dayWindText.equals(nightWindText)) {
			windText = dayWindText + AppDelegate.getAppContext().getString(R.string.to) + nightWindText;
		} else {
			windText = dayWindText;
		}
		windTextView.setText(day.mWindDirDesc + " " + windText);
		// This combined day and night wind string is only written to the log.
		String windDescription = joinRange(day.mWindDirDesc + day.mWindLevelDay, day.mWindDirNight + day.mWindLevelNight);
		MJLogger.info("aotuman:", windDescription + "---" + day.mWindDirDesc + "==" + day.mWindLevelDesc);

		String aqiDescription = day.mAqiDescription;
		// A missing or empty description hides the whole air-quality block. Otherwise the text is
		// adjusted before display: a fixed substring is removed if present, one exact phrase is
		// replaced, and anything else is shown unchanged.
		if (aqiDescription != null && aqiDescription.length() > 0) {
			contentLayout.setVisibility(View.VISIBLE);
			if (aqiDescription.contains("污染")) {
				aqiDesTextView.setText(aqiDescription.replace("污染", ""));
			} else if (aqiDescription.equals("非常不良")) {
				aqiDesTextView.setText("很差");
			} else {
				aqiDesTextView.setText(aqiDescription);
			}
			aqiTextView.setText(String.valueOf(day.mAqiValue));
			Drawable drawable = aqiLevelDrawable(day.mAqiLevel);
			aqiDesTextView.setBackgroundDrawable(drawable);
		} else {
			contentLayout.setVisibility(View.GONE);
		}
	}


}
