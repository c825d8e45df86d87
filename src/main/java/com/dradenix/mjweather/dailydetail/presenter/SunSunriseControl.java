/*
 * Displays a day's sunrise and sunset times and sets the SunriseView arc progress from the current
 * time. bind stores the time zone, looks up the views, writes both labels through formatTime and
 * then calls updateProgress. That order ensures the time zone and view fields are set before
 * either helper reads them.
 */
package com.dradenix.mjweather.dailydetail.presenter;

import android.widget.TextView;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.ObservableScrollView;
import com.dradenix.mjweather.dailydetail.view.SunriseView;
import com.dradenix.tool.AppDelegate;
import com.dradenix.weatherprovider.data.ForecastDayList;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SunSunriseControl {


	private SunriseView sunriseView;
	private TextView sunriseText;
	private TextView sunsetText;
	private DateFormat timeFormat;
	private TimeZone timeZone;

	/**
	 * Formats epoch milliseconds as 24-hour HH:mm in the stored time zone, so bind must set
	 * timeZone before calling it.
	 */
	private String formatTime(long time) {
		timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		timeFormat.setTimeZone(timeZone);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		return timeFormat.format(calendar.getTime());
	}
	public void bind(ObservableScrollView scrollView,ForecastDayList.ForecastDay day, TimeZone timeZone) {
		this.timeZone = timeZone;

		sunriseView = (SunriseView) scrollView.findViewById(R.id.sunriseView);
		sunriseText = (TextView) scrollView.findViewById(R.id.tv_sunrise_time);
		sunsetText = (TextView) scrollView.findViewById(R.id.tv_sunset_time);

		String sunrise = AppDelegate.getAppContext().getString(R.string.daily_detail_sunrise) + formatTime(day.mSunRise);
		String sunset = AppDelegate.getAppContext().getString(R.string.daily_detail_sunset) + formatTime(day.mSunSet);

		sunriseText.setText(sunrise);
		sunsetText.setText(sunset);
		updateProgress(day.mSunRise, day.mSunSet);
	}

	/**
	 * Progress is left unchanged unless the sunrise falls on today's day of month in the stored
	 * zone. Before sunrise it is 0 and after sunset it is 1. In between it is (now minutes minus
	 * sunrise minutes) divided by (sunset minutes minus sunrise minutes), counting minutes from
	 * midnight. E.g. sunrise 06:00 (360), sunset 18:00 (1080) and now 12:00 (720) give 360/720 =
	 * 0.5.
	 */
	public void updateProgress(long sunriseTime, long sunsetTime) {
		long nowTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance(timeZone);
		int day = calendar.get(Calendar.DATE);
		calendar.setTimeInMillis(sunriseTime);
		if (day != calendar.get(Calendar.DATE)) {
			return;
		}

		if (nowTime < sunriseTime) {
			sunriseView.setProgress(0);
		} else if (nowTime > sunsetTime) {
			sunriseView.setProgress(1);
		} else {
			Calendar sunriseCalendar = Calendar.getInstance(this.timeZone);
			// Read before setTimeInMillis, so this holds the current time of day in minutes, not
			// the sunrise.
			float ratioSunRise = sunriseCalendar.get(Calendar.HOUR_OF_DAY) * 60f + sunriseCalendar.get(Calendar.MINUTE);
			sunriseCalendar.setTimeInMillis(sunriseTime);
			float sunrise = sunriseCalendar.get(Calendar.HOUR_OF_DAY) * 60f + sunriseCalendar.get(Calendar.MINUTE);
			sunriseCalendar.setTimeInMillis(sunsetTime);
			float sunset = sunriseCalendar.get(Calendar.HOUR_OF_DAY) * 60f + sunriseCalendar.get(Calendar.MINUTE);
			float sunSetMin = sunset;
			float progress = (ratioSunRise - sunrise) / (sunSetMin - sunrise);
			sunriseView.setProgress(progress);
		}
	}

}
