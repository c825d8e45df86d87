/*
 * Fills a one-row weather widget layout. updateView reads the current weather from WeatherRepeater
 * and, when checkData passes, sets the location marker, city, condition text, icon and
 * temperature. It then refreshes the lunar month, weekday and background on every call.
 * setHotspotAction builds two click intents aimed at HotSpotService, and their action depends on
 * whether weather exists. updateBackgraoundLayer picks one of three background drawables from a
 * preference and a day flag.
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
import com.dradenix.appwidget.intent.MJAppWidgetPendingIntentFactory;
import com.dradenix.appwidget.service.HotSpotService;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.LunarCalendar;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.base.WeatherTemperature;
import com.dradenix.mjweather.CMojiWidget4x1;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

/**
 * @file ViewRemoteViews4X1
 * @brief AppWidget, 4X1 RemoteViews manage, update AppWidget View
 */
public class ViewRemoteViews4X1 extends ViewRemoteViews {

	/**
	 * Constructor of ViewRemoteViews4X1
	 * 
	 * @param context
	 *            constructor context
	 * @see com.dradenix.appwidget.core.MJRemoteViews
	 */
	public ViewRemoteViews4X1(Context context) {
		super(context, R.layout.widget4x1_view, CMojiWidget4x1.class);
	}

	/**
	 * @brief update date(China month, week) view
	 */
	private void updateDate(Context context) {
		// Runs on every updateView call, even when checkData fails, so the lunar month and weekday
		// stay current without weather data.
		LunarCalendar calendar = new LunarCalendar();
		String chinaMonth = calendar.getChinaMonth();
		MJLogger.info("aotuman",chinaMonth);
		setTextViewText(R.id.tv_widget_china_month, chinaMonth);

		// The weekday value is used directly as an index into R.array.day_week, so its range must
		// stay within that array's length.
		int week = DateFormatTool.getCurrentWeekday();
		if (null != context) {
			if (null != context.getResources()) {
				// The array is read through the application context from AppDelegate. The null
				// checks above only guard the passed context, and when either check fails the
				// weekday text keeps its previous value.
				String[] dayArray = AppDelegate.getAppContext().getResources()
						.getStringArray(R.array.day_week);
				setTextViewText(R.id.tv_widget_week, dayArray[week]);
			}
		}
	}

	@Override
	public void setHotspotAction(Context context) {
		MJLogger.debug(this.getClass().getSimpleName(), "setHotspotAction");
		String packageName = context.getPackageName();
		WeatherRepeater weatherRepeater = new WeatherRepeater();
		Weather weather = weatherRepeater.getCurrentWeather();

		Intent leftIntent = new Intent(context, HotSpotService.class);
		Intent rightIntent = new Intent(context, HotSpotService.class);

		// With weather present the two hotspots get distinct LEFT and RIGHT action suffixes.
		// Without it both get the COVER suffix, so either tap leads to the same action.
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
		// The same value is sent as the widgetsize extra and used as the request code below.
		// Extras take no part in PendingIntent matching, so the action string is what keeps the
		// two pending intents apart.
		leftIntent.putExtra("widgetsize", 41);
		rightIntent.putExtra("widgetsize", 41);

		// set left pending intent
		PendingIntent leftPendingIntent = getSupportPendingIntent(context,
				41, leftIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		setOnClickPendingIntent(R.id.leftHotspot, leftPendingIntent);
		// set right pending intent
		PendingIntent rightPendingIntent = MJAppWidgetPendingIntentFactory
				.createPendingIntent(context,
						41,
						rightIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The right hotspot's pending intent comes from MJAppWidgetPendingIntentFactory, while the
		// left one comes from getSupportPendingIntent.
		setOnClickPendingIntent(R.id.rightHotspot, rightPendingIntent);
	}

	@Override
	protected void updateBackgraoundLayer(Context context) {
		AWPrefer awPrefer = new AWPrefer(context);
		// The background type comes from the AWPrefer setting: 0 follows day or night, 1 forces
		// the third drawable, and any other value leaves the current background in place.
		int bgType = awPrefer.getWidgetUseBackOrg();
		switch (bgType) {
		case 0:// 0: weather bg
			// Defaults to day when no weather or detail is available. This lookup goes through
			// WeatherProvider for MJAreaManager's current area, not through WeatherRepeater as
			// updateView does.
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
		// When checkData fails (no current area or no weather), every weather view keeps its
		// earlier content, but the date and background below still update.
		if (checkData(context,weather)) {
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

			// Each field is set only when its source value is usable: an empty condition string,
			// icon code 44 or temperature -100 leaves that view showing what it had before.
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
					// The daylight flag from DateFormatTool.isInRange over sunrise, sunset and now
					// selects the day or night variant of the icon drawable.
					boolean IsDaylight = DateFormatTool.isInRange(sunrise,
							sunset, currentTimeMillis);
					id = R.id.iv_widget_icon;
					WeatherDrawable weatherDrawable = new WeatherDrawable(
							weather.mDetail.mCondition.mIcon);
					int drawableId = weatherDrawable
							.getDrawableId(IsDaylight);
					setImageViewResource(id, drawableId);
				}
				// set weather temperature
				int temperatureC = weather.mDetail.mCondition.mTemperature;
				if (temperatureC != -100) {
					WeatherTemperature weatherTemperature = new WeatherTemperature(
							temperatureC);
					// WeatherTemperature turns the stored value into the number shown, and a
					// degree sign is appended, so 23 becomes "23°".
					int tempuratureValue = weatherTemperature.getTemperature();
					id = R.id.tv_widget_temp;
					setTextViewText(id, tempuratureValue + "°");
				}
			}
		}
		// Date comes first, then background, both outside the checkData block, so they run on
		// every refresh.
		updateDate(context);
		updateBackgraoundLayer(context);
	}
}
