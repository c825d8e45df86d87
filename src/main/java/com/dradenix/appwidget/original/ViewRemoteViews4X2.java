/*
 * Fills a two-row weather widget layout like the one-row variant and also sets the short forecast
 * line. updateView reads WeatherRepeater's current weather and, when checkData passes, writes the
 * location marker, city, condition, icon and temperature. It then calls updateShortDesp with no
 * default text and always refreshes the lunar month, weekday and background afterwards.
 * setHotspotAction wires five tap areas to HotSpotService. Each gets its own position suffix when
 * weather exists, or the COVER suffix when it does not.
 */
package com.dradenix.appwidget.original;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.core.AWPrefer;
import com.dradenix.appwidget.hotspot.EHotspotPosition;
import com.dradenix.appwidget.service.HotSpotService;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.LunarCalendar;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.base.WeatherTemperature;
import com.dradenix.mjweather.CMojiWidget4x2;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

/**
 * @file ViewRemoteViews4X2
 * @brief AppWidget, 4X2 RemoteViews manage, update AppWidget View
 */
public class ViewRemoteViews4X2 extends ViewRemoteViews {

	/**
	 * Constructor of ViewRemoteViews4X2
	 *
	 * @param context
	 *            constructor context
	 * @see com.dradenix.appwidget.core.MJRemoteViews
	 */
	public ViewRemoteViews4X2(Context context) {
		super(context, R.layout.widget4x2_view, CMojiWidget4x2.class);
	}

	/**
	 * @brief update date(China month, week) view
	 */
	private void updateDate(Context context) {
		// Lunar month and weekday are set on every updateView call, even without weather data.
		LunarCalendar calendar = new LunarCalendar();
		String chinaMonth = calendar.getChinaMonth();
		setTextViewText(R.id.tv_widget_china_month, chinaMonth);

		int week = DateFormatTool.getCurrentWeekday();
		// Resources are read from the passed context with no null check, so the context must not
		// be null, and the weekday index must fall within R.array.day_week.
		String[] dayArray = context.getResources().getStringArray(
				R.array.day_week);
		setTextViewText(R.id.tv_widget_week, dayArray[week]);
	}

	@Override
	public void setHotspotAction(Context context) {
		MJLogger.debug(this.getClass().getSimpleName(), "setHotspotAction");
		String packageName = context.getPackageName();
		WeatherRepeater weatherRepeater = new WeatherRepeater();
		Weather weather = weatherRepeater.getCurrentWeather();

		Intent leftIntent = new Intent(context, HotSpotService.class);
		Intent rightIntent = new Intent(context, HotSpotService.class);
		Intent bottomLeftIntent = new Intent(context, HotSpotService.class);
		Intent bottomMidIntent = new Intent(context, HotSpotService.class);
		Intent bottomRightIntent = new Intent(context, HotSpotService.class);

		// Five position suffixes give five distinct actions, so the five pending intents below
		// stay separate even though they share one request code.
		if (weather != null) {
			leftIntent.setAction(packageName
					+ EHotspotPosition.LEFT.mActionSuffix);
			rightIntent.setAction(packageName
					+ EHotspotPosition.RIGHT.mActionSuffix);
			bottomLeftIntent.setAction(packageName
					+ EHotspotPosition.BOTTOM_LEFT.mActionSuffix);
			bottomMidIntent.setAction(packageName
					+ EHotspotPosition.BOTTOM_MID.mActionSuffix);
			bottomRightIntent.setAction(packageName
					+ EHotspotPosition.BOTTOM_RIGHT.mActionSuffix);
		} else {
			// Without weather all five intents carry the same COVER action, so every tap area
			// leads to the same handling in HotSpotService.
			leftIntent.setAction(packageName
					+ EHotspotPosition.COVER.mActionSuffix);
			rightIntent.setAction(packageName
					+ EHotspotPosition.COVER.mActionSuffix);
			bottomLeftIntent.setAction(packageName
					+ EHotspotPosition.COVER.mActionSuffix);
			bottomMidIntent.setAction(packageName
					+ EHotspotPosition.COVER.mActionSuffix);
			bottomRightIntent.setAction(packageName
					+ EHotspotPosition.COVER.mActionSuffix);
		}

		// Each intent carries the same widgetsize extra that is also used as the request code.
		// Extras do not affect PendingIntent matching, and FLAG_UPDATE_CURRENT refreshes the
		// extras of any existing match.
		leftIntent.putExtra("widgetsize", 42);
		rightIntent.putExtra("widgetsize", 42);
		bottomLeftIntent.putExtra("widgetsize", 42);
		bottomRightIntent.putExtra("widgetsize", 42);
		bottomMidIntent.putExtra("widgetsize", 42);

		// left
		PendingIntent leftPendingIntent = getSupportPendingIntent(context,
				42, leftIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		setOnClickPendingIntent(R.id.leftHotspot, leftPendingIntent);
		// right
		PendingIntent rightPendingIntent = getSupportPendingIntent(context,
				42, rightIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		setOnClickPendingIntent(R.id.rightHotspot, rightPendingIntent);
		// bottom_left
		PendingIntent bottomLeftPendingIntent = getSupportPendingIntent(
				context, 42, bottomLeftIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		setOnClickPendingIntent(R.id.bottomLeftHotspot,
				bottomLeftPendingIntent);
		// bottom_mid
		PendingIntent bottomRightPendingIntent = getSupportPendingIntent(
				context, 42, bottomMidIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The bottom middle area receives the pending intent built from bottomMidIntent, and the
		// bottom right area the one from bottomRightIntent, whatever the local variable names
		// suggest.
		setOnClickPendingIntent(R.id.bottomMidHotspot,
				bottomRightPendingIntent);
		// bottom_right
		PendingIntent bottomMidPendingIntent = getSupportPendingIntent(
				context, 42, bottomRightIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		setOnClickPendingIntent(R.id.bottomRightHotspot,
				bottomMidPendingIntent);
	}

	@Override
	protected void updateBackgraoundLayer(Context context) {
		AWPrefer awPrefer = new AWPrefer(context);
		// 0 follows the weather detail's day flag, 1 forces the third drawable, and any other
		// value leaves the background untouched.
		int bgType = awPrefer.getWidgetUseBackOrg();
		switch (bgType) {
		case 0:// 0: weather bg
			// Falls back to the day drawable when WeatherProvider has no weather or detail for the
			// current area.
			boolean isDayTime = true;
			Weather weather = WeatherProvider.getInstance().getWeather(
					MJAreaManager.getCurrentArea());
			if (weather != null && weather.mDetail != null) {
				isDayTime = weather.mDetail.isDay();
			}
			if (isDayTime) {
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
		// checkData returns false when there is no current area or no weather. In that case every
		// weather view and the short description keep their previous content.
		if (checkData(context, weather)) {
            int id;

			if (weather.isLocation()) {
				id = R.id.iv_widget_location;
				setViewVisibility(id, View.VISIBLE);
			} else {
				id = R.id.iv_widget_location;
				setViewVisibility(id, View.GONE);
			}

			if (weather.mDetail != null) {
				if (!TextUtils.isEmpty(weather.mDetail.mCityName)) {
					id = R.id.tv_widget_city;
					setTextViewText(id, weather.mDetail.mCityName);
				}
			}

			// Condition text, icon and temperature are each skipped on their own: an empty string,
			// icon code 44 or temperature -100 leaves that view as it was.
			if (weather.mDetail != null && weather.mDetail.mCondition != null) {
				// set weather condition
				if (!TextUtils.isEmpty(weather.mDetail.mCondition.mCondition)) {
					id = R.id.tv_widget_weather;
					setTextViewText(id, weather.mDetail.mCondition.mCondition);
				}
				// set weather icon
				if (weather.mDetail.mCondition.mIcon != 44) {
					long sunrise = weather.mDetail.mCondition.mSunRise;
					long sunset = weather.mDetail.mCondition.mSunSet;
					long currentTimeMillis = System.currentTimeMillis();
					// isInRange on sunrise, sunset and the current time yields the day flag used
					// to pick the day or night icon drawable.
					boolean isDay = DateFormatTool.isInRange(sunrise,
							sunset, currentTimeMillis);
					id = R.id.iv_widget_icon;
					WeatherDrawable weatherDrawable = new WeatherDrawable(
							weather.mDetail.mCondition.mIcon);
					int drawableId = weatherDrawable
							.getDrawableId(isDay);
					setImageViewResource(id, drawableId);
				}
				// set temperature
				int temperatureC = weather.mDetail.mCondition.mTemperature;
				if (temperatureC != -100) {
					WeatherTemperature weatherTemperature = new WeatherTemperature(
							temperatureC);
					int tempuratureValue = weatherTemperature.getTemperature();
					id = R.id.tv_widget_temp;
					// Shown as the converted integer plus a degree sign, so 18 becomes "18°".
					setTextViewText(id, tempuratureValue + "°");
				}
			}
			// Passing false hides tv_short_weather when no usable banner exists, instead of
			// showing the default short forecast string. A banner is shown only for a located area
			// with the short flag set, rcCode 0, a percent value, data under two hours old and the
			// ProcessPrefer status on. For example, a banner whose timestamp is 90 minutes old is
			// shown, while one 3 hours old hides the view.
			updateShortDesp(context, weather, false);
		}
		// Runs regardless of checkData, so date and background stay current even when weather is
		// missing.
		updateDate(context);
		updateBackgraoundLayer(context);
	}
}
