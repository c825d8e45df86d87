/*
 * Fills a single-row five-day forecast widget. updateView takes WeatherRepeater's current weather,
 * finds the forecast entry dated today and writes up to five slots starting there. Each slot gets
 * a low/high temperature, an icon and a label: the city name, then tomorrow, then weekday names.
 * The background is refreshed afterwards from an AWPrefer setting and the day flag from
 * WeatherProvider. setHotspotAction attaches two tap areas that start HotSpotService with
 * position-specific actions, or a shared COVER action when there is no weather.
 */
package com.dradenix.appwidget.original;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.core.AWPrefer;
import com.dradenix.appwidget.hotspot.EHotspotPosition;
import com.dradenix.appwidget.service.HotSpotService;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.base.WeatherTemperature;
import com.dradenix.mjweather.CMojiWidget5x1;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.Date;

/**
 * @file ViewRemoteViews5X1
 * @brief AppWidget, 5X1 RemoteViews manage, update AppWidget View
 */
public class ViewRemoteViews5X1 extends ViewRemoteViews {

	/**
	 * Constructor of ViewRemoteViews5X1
	 *
	 * @param context
	 *            constructor context
	 * @see com.dradenix.appwidget.core.MJRemoteViews
	 */
	public ViewRemoteViews5X1(Context context) {
		super(context, R.layout.widget5x1_view, CMojiWidget5x1.class);
	}

	@Override
	public void setHotspotAction(Context context) {
		String packageName = context.getPackageName();
		WeatherRepeater weatherRepeater = new WeatherRepeater();
		Weather weather = weatherRepeater.getCurrentWeather();
		Intent leftIntent = new Intent(context, HotSpotService.class);
		Intent rightIntent = new Intent(context, HotSpotService.class);

		// The widgetsize extra matches the request code used below. The two pending intents differ
		// only by action, since extras are ignored when PendingIntents are matched.
		leftIntent.putExtra("widgetsize", 51);
		rightIntent.putExtra("widgetsize", 51);
		// With weather the hotspots get LEFT and RIGHT suffixes. Without it both get COVER, so the
		// two areas then resolve to the same PendingIntent.
		if (weather != null) {
			leftIntent.setAction(packageName
					+ EHotspotPosition.LEFT.mActionSuffix);
			rightIntent.setAction(packageName
					+ EHotspotPosition.RIGHT.mActionSuffix);
		} else {
			leftIntent.setAction(packageName
					+ EHotspotPosition.COVER.mActionSuffix);
			rightIntent.setAction(packageName
					+ EHotspotPosition.COVER.mActionSuffix);
		}
		PendingIntent leftPendingIntent = getSupportPendingIntent(context,
				51, leftIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		setOnClickPendingIntent(R.id.leftHotspot,leftPendingIntent);

		PendingIntent rightPendingIntent = getSupportPendingIntent(context,
				51, rightIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		setOnClickPendingIntent(R.id.rightHotspot,rightPendingIntent);
	}

	@Override
	protected void updateBackgraoundLayer(Context context) {
		AWPrefer awPrefer = new AWPrefer(context);
		// 0 picks the day or night background from the weather detail, 1 forces the third
		// drawable, and any other value keeps the existing image.
		int bgType = awPrefer.getWidgetUseBackOrg();
		switch (bgType) {
		case 0:// 0: weather bg
			// Day is assumed when WeatherProvider has no weather or detail for MJAreaManager's
			// current area.
			boolean isDaylighting = true;
			Weather weather = WeatherProvider.getInstance().getWeather(
					MJAreaManager.getCurrentArea());
			if (weather != null && weather.mDetail != null) {
				isDaylighting = weather.mDetail.isDay();
			}

			if (isDaylighting) {
				setImageViewResource(R.id.iv_widget_bg,
						R.drawable.org3_widgetback1);
			} else {
				setImageViewResource(R.id.iv_widget_bg,
						R.drawable.org3_widgetback2);
			}
			break;
		case 1:
			setImageViewResource(R.id.iv_widget_bg,
					R.drawable.org3_widgetback3);
			break;
		default:
			break;
		}
	}

	@Override
	public void updateView(Context context) {
		WeatherRepeater weatherRepeater = new WeatherRepeater();
		Weather weather = weatherRepeater.getCurrentWeather();
		if (checkData(context,weather)) {
			// These early returns leave the method before updateBackgraoundLayer at the end. So
			// when weather exists but has no detail or condition, the background is not refreshed
			// either. A failing checkData still reaches it.
			if (weather.mDetail == null) {
				return;
			}
			if (weather.mDetail.mCondition == null) {
				return;
			}

            // One daylight flag, from isInRange over today's sunrise, sunset and now, decides only
            // the first slot's icon. Later slots always use day icons.
            boolean IsDaylight = DateFormatTool.isInRange(
                    weather.mDetail.mCondition.mSunRise,
					weather.mDetail.mCondition.mSunSet,
                    System.currentTimeMillis());
			// get current day
			String currentTimeDate = DateFormatTool.formatTime(System.currentTimeMillis(), "M/d");
			// Today's date is formatted as "M/d" and compared with each forecast day's
			// mPredictDate in the same format, so the match ignores year and time of day.
			if (null != weather.mDetail.mForecastDayList.mForecastDay
					&& !weather.mDetail.mForecastDayList.mForecastDay.isEmpty()) {
				// Stays 0 when no entry matches today, so the slots then start from the first
				// forecast entry. Null entries are skipped during the search.
				int indexForecastDay = 0;
				int size = weather.mDetail.mForecastDayList.mForecastDay.size();

				for (int index = 0; index < weather.mDetail.mForecastDayList.mForecastDay
						.size(); index++) {
					ForecastDayList.ForecastDay forecastDay = weather.mDetail.mForecastDayList.mForecastDay
							.get(index);
					if (forecastDay != null) {
						String forecastDate = DateFormatTool.formatDate(
								new Date(forecastDay.mPredictDate), "M/d");
						if (currentTimeDate.equals(forecastDate)) {
							indexForecastDay = index;
							break;
						}
					}
				}
                // Slot n shows entry indexForecastDay + n and is written only when the list is
                // long enough. For example, size 7 with today at index 1 fills slots 0 to 4 from
                // entries 1 to 5. Size 4 with today at index 2 fills only slots 0 and 1 and leaves
                // slots 2 to 4 as they were.
                ForecastDayList.ForecastDay foreCastDay;
				WeatherTemperature lowTemperature;
				WeatherTemperature highTemperature;
				int resId = 0;
				int tempLow = 0;
				int tempHigh = 0;
				// set 0 item view
				if (size > indexForecastDay) {
					foreCastDay = weather.mDetail.mForecastDayList.mForecastDay
							.get(indexForecastDay);
					lowTemperature = new WeatherTemperature(
							foreCastDay.mTemperatureLow);
					tempLow = lowTemperature.getTemperature();
					highTemperature = new WeatherTemperature(
							foreCastDay.mTemperatureHigh);
					tempHigh = highTemperature.getTemperature();
					// Temperatures are shown low first as "low°/high°", so 12 and 21 give
					// "12°/21°".
					resId = R.id.tv_widget_temp_low_high0;
					setTextViewText(resId,tempLow + "°/" + tempHigh
							+ "°");
					// The first slot picks the day or night icon code by the daylight flag and
					// passes the same flag to getDrawableId.
					if (IsDaylight) {
						WeatherDrawable weatherDrawable = new WeatherDrawable(
								foreCastDay.mIconDay);
						setImageViewResource(R.id.iv_widget_icon0, weatherDrawable
										.getDrawableId(IsDaylight));
					} else {
						WeatherDrawable weatherDrawable = new WeatherDrawable(
								foreCastDay.mIconNight);
						setImageViewResource(R.id.iv_widget_icon0, weatherDrawable
										.getDrawableId(IsDaylight));
					}
					// The first slot's label is the city name rather than a date.
					setTextViewText(R.id.tv_widget_time0,
							weather.mDetail.mCityName);
				}
				// set 1 item view
				if (size > indexForecastDay + 1) {
					foreCastDay = weather.mDetail.mForecastDayList.mForecastDay
							.get(indexForecastDay + 1);
					lowTemperature = new WeatherTemperature(
							foreCastDay.mTemperatureLow);
					tempLow = lowTemperature.getTemperature();
					highTemperature = new WeatherTemperature(
							foreCastDay.mTemperatureHigh);
					tempHigh = highTemperature.getTemperature();
					resId = R.id.tv_widget_temp_low_high1;
					setTextViewText(resId,tempLow + "°/" + tempHigh
							+ "°");
					// Later slots always use the daytime icon code and the day drawable.
					WeatherDrawable weatherDrawable = new WeatherDrawable(
							foreCastDay.mIconDay);
					setImageViewResource(R.id.iv_widget_icon1,
							weatherDrawable.getDrawableId(true));
					// The second slot is labelled with the tomorrow string.
					setTextViewText(R.id.tv_widget_time1,
							context.getString(R.string.tomorrow));
				}
				// set second day item view
				if (size > indexForecastDay + 2) {
					foreCastDay = weather.mDetail.mForecastDayList.mForecastDay
							.get(indexForecastDay + 2);
					lowTemperature = new WeatherTemperature(
							foreCastDay.mTemperatureLow);
					tempLow = lowTemperature.getTemperature();
					highTemperature = new WeatherTemperature(
							foreCastDay.mTemperatureHigh);
					tempHigh = highTemperature.getTemperature();
					resId = R.id.tv_widget_temp_low_high2;
					setTextViewText(resId,tempLow + "°/" + tempHigh
							+ "°");
					WeatherDrawable weatherDrawable = new WeatherDrawable(
							foreCastDay.mIconDay);
					setImageViewResource(R.id.iv_widget_icon2,
							weatherDrawable.getDrawableId(true));
					// From the third slot on, labels are weekday names looked up by
					// getWeekdayAfterDays(n) in R.array.day_week, so that index must fit the
					// array. These labels count days from the current date, not from the matched
					// forecast entry.
					int i = DateFormatTool.getWeekdayAfterDays(2);
					String[] dayOfWeek = context.getResources().getStringArray(
							R.array.day_week);
					setTextViewText(R.id.tv_widget_time2,
							dayOfWeek[i]);
				}
				// set third day item view
				if (size > indexForecastDay + 3) {
					foreCastDay = weather.mDetail.mForecastDayList.mForecastDay
							.get(indexForecastDay + 3);
					lowTemperature = new WeatherTemperature(
							foreCastDay.mTemperatureLow);
					tempLow = lowTemperature.getTemperature();
					highTemperature = new WeatherTemperature(
							foreCastDay.mTemperatureHigh);
					tempHigh = highTemperature.getTemperature();
					resId = R.id.tv_widget_temp_low_high3;
					setTextViewText(resId,tempLow + "°/" + tempHigh
							+ "°");
					WeatherDrawable weatherDrawable = new WeatherDrawable(
							foreCastDay.mIconDay);
					setImageViewResource(R.id.iv_widget_icon3,
							weatherDrawable.getDrawableId(true));
					int j = DateFormatTool.getWeekdayAfterDays(3);
					String[] dayOfWeek = context.getResources().getStringArray(
							R.array.day_week);
					setTextViewText(R.id.tv_widget_time3,
							dayOfWeek[j]);
				}
				// set four day item view
				if (size > indexForecastDay + 4) {
					foreCastDay = weather.mDetail.mForecastDayList.mForecastDay
							.get(indexForecastDay + 4);
					lowTemperature = new WeatherTemperature(
							foreCastDay.mTemperatureLow);
					tempLow = lowTemperature.getTemperature();
					highTemperature = new WeatherTemperature(
							foreCastDay.mTemperatureHigh);
					tempHigh = highTemperature.getTemperature();
					resId = R.id.tv_widget_temp_low_high4;
					setTextViewText(resId,tempLow + "°/" + tempHigh
							+ "°");
					WeatherDrawable weatherDrawable = new WeatherDrawable(
							foreCastDay.mIconDay);
					setImageViewResource(R.id.iv_widget_icon4,
							weatherDrawable.getDrawableId(true));
					int k = DateFormatTool.getWeekdayAfterDays(4);
					String[] dayOfWeek = context.getResources().getStringArray(
							R.array.day_week);
					setTextViewText(R.id.tv_widget_time4,
							dayOfWeek[k]);
				}
			}
		}

		// Reached when checkData fails or the forecast list is missing or empty, but skipped by
		// the early returns above.
		updateBackgraoundLayer(context);
	}
}
