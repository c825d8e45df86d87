package com.dradenix.appwidget.original;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.core.MJAppWidgetProvider;
import com.dradenix.appwidget.core.MJRemoteViews;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.sfc.forecast.ShortDataResp;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;

import java.util.Date;

/**
 * @file ViewRemoteViews
 * @brief AppWidget RemoteViews manage, update AppWidget View
 */
public abstract class ViewRemoteViews extends MJRemoteViews {

	/**
	 * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000. A short forecast whose timestamp
	 * is this old or older counts as stale in both update methods.
	 */
	private static final long HOUR_2 = 2 * 60 * 60 * 1000;

	/**
	 * Constructor of ViewRemoteViews
	 *
	 * @param context
	 *            constructor context
	 * @param layoutId
	 *            xml id
	 * @param display
	 *            widget provider class
	 * @see com.dradenix.appwidget.core.MJRemoteViews
	 */
	public ViewRemoteViews(Context context, int layoutId,
			Class<? extends MJAppWidgetProvider> display) {
		super(context, layoutId, display);
	}

	/**
	 * @brief check AppWidget Data is available or not
	 * @param weather
	 *            weather data of the current area
	 * @return true data is available otherwise false
	 */
	protected boolean checkData(Context context, Weather weather) {
		// No current area means nothing to show. The log text names a city ID, but the check is on
		// a null area.
		AreaInfo areaInfo = MJAreaManager.getCurrentArea();
		if (null == areaInfo) {
			MJLogger.error(getClass().getSimpleName(), "-1 == cityID");
			return false;
		}

		if (weather == null) {
			MJLogger.error(getClass().getSimpleName(), "weather == null");
			return false;
		}

		return true;
	}

	/**
	 * @brief is day time or night time
	 * @param date
	 *            current time
	 * @param sunrise
	 *            sunrise time
	 * @param sunset
	 *            sunset time
	 * @return true: day time
	 */
	protected boolean isDayTime(Date date, Date sunrise, Date sunset) {
		// The interval is half-open: the sunrise instant counts as day and the sunset instant
		// counts as night. All three arguments must be non-null.
		return date.getTime() >= sunrise.getTime()
				&& date.getTime() < sunset.getTime();
	}

	/**
	 * @brief set AppWidget short description is visibility
	 * @param weather
	 *            weather data
	 */
	protected void updateShortDesp(Context context, Weather weather) {
		// Passes true, so the default short-forecast text is shown instead of hiding the view when
		// there is no fresh banner.
		updateShortDesp(context, weather, true);
	}

	/**
	 * @brief set AppWidget update time text
	 * @param weather
	 *            weather data
	 */
	protected void updateWeatherTime(Context context, Weather weather) {
		if (checkData(context, weather)) {
			Date date = new Date();
			int id = R.id.tv_update_time;
			if (weather != null) {
				// The short-forecast timestamp is used only for a located area with fresh (under
				// two hours) short data and with the feature enabled. Otherwise the condition's
				// update time is used, and failing that the weather's own update time.
				if (weather.isLocation() && weather.mDetail != null
						&& weather.mDetail.mShortData != null
						&& weather.mDetail.mShortData.percent != null
						&& (System.currentTimeMillis()
								- weather.mDetail.mShortData.timestamp < HOUR_2)
						&& new ProcessPrefer().isShortDataUpdateStatus()) {
					date.setTime(weather.mDetail.mShortData.timestamp);
				} else {
					if (null != weather.mDetail
							&& null != weather.mDetail.mCondition) {
						date.setTime(weather.mDetail.mCondition.mUpdatetime);
					} else {
						date.setTime(weather.mUpdatetime);
					}
				}
			}
			// If no branch sets it, the date stays at the current time from new Date().
			String timeStr = DateFormatTool.formatHourMinute(date.getTime());
			setTextViewText(id,
					timeStr + context.getString(R.string.update_time_des));
		}
	}

	/**
	 * @brief set AppWidget short description is visibility
	 * @param weather
	 *            weather data
	 */
	protected void updateShortDesp(Context context, Weather weather,
			boolean isHasDefaultDesc) {
		int id = R.id.tv_short_weather;
		// Short descriptions apply only to a located area. Any other case hides the view.
		if (null != weather && null != weather.mDetail && weather.isLocation()) {
			if (weather.mDetail.mHasShort == 1) {
				setViewVisibility(id, View.VISIBLE);
				ShortDataResp.RadarData shortData = weather.mDetail.mShortData;
				// A banner is shown only when the response code is 0, the percent is present, the
				// data is under two hours old, the feature is enabled, and the banner text is
				// non-empty.
				if (shortData != null
						&& shortData.rcCode == 0
						&& shortData.percent != null
						&& (System.currentTimeMillis()
								- weather.mDetail.mShortData.timestamp < HOUR_2)
						&& new ProcessPrefer().isShortDataUpdateStatus()
						&& !TextUtils.isEmpty(shortData.banner)) {
					setTextViewText(id, shortData.banner);
				} else {
					// When isHasDefaultDesc is false, the view is hidden instead of showing the
					// default text.
					if (isHasDefaultDesc) {
						setTextViewText(id,
								context.getString(R.string.short_forecast_des));
					} else {
						setViewVisibility(id, View.GONE);
					}
				}
			} else {
				setViewVisibility(id, View.GONE);
			}
		} else {
			setViewVisibility(id, View.GONE);
		}
	}

	/**
	 * @brief update background layer view
	 */
	protected abstract void updateBackgraoundLayer(Context context);

	public abstract void updateView(Context context);
}
