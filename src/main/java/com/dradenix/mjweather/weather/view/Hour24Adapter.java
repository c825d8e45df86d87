/*
 * Binds hourly forecast items into row views, filling the hour label, temperature, weather icon,
 * wind speed, AQI badge and wind-direction arrow. setData swaps in the hour list and stores the
 * time zone and sunrise and sunset times. formatTime and isDaytime read those stored values
 * whenever a row binds. Each row widget is filled only if the row layout provides it.
 */
package com.dradenix.mjweather.weather.view;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.dradenix.base.AqiValueProvider;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.units.UNIT_SPEED;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.recyclerview.RecyclerAdapter;
import com.dradenix.recyclerview.RecyclerHolder;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.weatherprovider.data.ForecastHourList;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class Hour24Adapter extends RecyclerAdapter<ForecastHourList.ForecastHour, Hour24Adapter.Hour24Holder>
{

	/**
	 * Taken from the application context once, and used only to load the wind-direction strings
	 * that incoming directions are compared against.
	 */
	private final Resources resources;
	/**
	 * When this is null, formatTime falls back to the device time zone; isDaytime passes it to
	 * Calendar as is.
	 */
	private TimeZone mTimeZone;
	private long mSunriseTime;
	private long mSunsetTime;

	public Hour24Adapter(List<ForecastHourList.ForecastHour> list)
	{
		super(list);
		resources = AppDelegate.getAppContext().getResources();
	}

	/**
	 * Looks up each widget by id once per recycled row; a widget missing from the layout stays
	 * null, and bindHolder checks for that.
	 */
	class Hour24Holder extends RecyclerHolder
	{

		public TextView tempView;
		public TextView timeView;
		public ImageView iconView;
		private final ImageView windIconView;
		public TextView windView;
		private final TextView aqiView;

		public Hour24Holder(View itemView, RecyclerAdapter recyclerAdapter)
		{
			super(itemView, recyclerAdapter);
			tempView = (TextView) itemView.findViewById(R.id.temp);
			timeView = (TextView) itemView.findViewById(R.id.time);
			iconView = (ImageView) itemView.findViewById(R.id.icon);
			windIconView = (ImageView) itemView.findViewById(R.id.wind_icon);
			windView = (TextView) itemView.findViewById(R.id.wind);
			aqiView = (TextView) itemView.findViewById(R.id.aqi);
		}
	}

	/**
	 * Only the hour is kept and the minutes are always printed as 00, so 14:37 shows as "14:00".
	 * Uses mTimeZone when set, otherwise the device time zone.
	 */
	private String formatTime(long time)
	{

		Calendar calendar = Calendar.getInstance();
		if (mTimeZone != null)
		{
			calendar.setTimeZone(mTimeZone);
		}
		calendar.setTimeInMillis(time);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		return String.format("%02d:%02d", hour, 0);
	}

	@Override
	protected Hour24Holder createHolder(View view, int viewType)
	{
		return new Hour24Holder(view, this);
	}

	@Override
	protected void bindHolder(Hour24Holder holder, int pos, ForecastHourList.ForecastHour item)
	{
		// A missing holder or item leaves the row untouched, still showing whatever it showed
		// before.
		if (holder == null || item == null)
		{
			return;
		}

		if (holder.timeView != null)
		{
			holder.timeView.setText(formatTime(item.mPredictTime));
		}

		if (holder.tempView != null)
		{
			holder.tempView.setText(UNIT_TEMP.getValueStringByCurrentUnitTemp(item.mTemperature, false) + "°");
		}

		if (holder.iconView != null)
		{
			holder.iconView.setImageResource(getIconResource(item.mIcon, item.mPredictTime));
		}

		if (holder.windView != null)
		{
			// The stored speed is treated as km/h and divided by 3.6 before formatting, so 36
			// becomes 10 m/s.
			holder.windView.setText(UNIT_SPEED.getCurSpeedStrFromMeterPerSecond(item.mWindSpeed / 3.6f, true));
		}

		if (holder.aqiView != null)
		{
			bindAqi(item, holder.aqiView);
		}

		if (holder.windIconView != null)
		{
			bindWindDirection(holder.windIconView, item.mWindDir);
		}
	}

	/**
	 * A null list is ignored, so the previous rows and the previous time zone, sunrise and sunset
	 * values stay in place. The time values are stored after updateData is called.
	 */
	public void setData(ForecastHourList data, TimeZone timeZone, long sunriseTime, long sunsetTime)
	{
		if (data == null)
		{
			return;
		}
		updateData(data.mForecastHour);
		mTimeZone = timeZone;
		mSunriseTime = sunriseTime;
		mSunsetTime = sunsetTime;
	}

	@Override
	protected int getItemLayoutId(int viewType)
	{
		return R.layout.item_hou24;
	}

	/**
	 * Codes 915 and 916 go straight to the sunrise and sunset drawables. Any other code is
	 * resolved by WeatherDrawable using the day or night flag for that hour.
	 */
	@DrawableRes
	private int getIconResource(int iconId, long time)
	{
		int icon;
		if (iconId == 915)
		{
			icon = R.drawable.sunrise;
		} else if (iconId == 916)
		{
			icon = R.drawable.sunset;
		} else
		{
			icon = new WeatherDrawable(iconId).getDrawableId(isDaytime(time));
		}
		return icon;
	}

	/**
	 * 判断是否白天
	 *
	 * @param time 毫秒时间戳
	 */
	private boolean isDaytime(long time)
	{
		Calendar current = Calendar.getInstance(mTimeZone);
		current.setTimeZone(mTimeZone);
		current.setTimeInMillis(time);

		Calendar sunrise = Calendar.getInstance();
		sunrise.setTimeZone(mTimeZone);
		sunrise.setTimeInMillis(mSunriseTime);

		Calendar sunset = Calendar.getInstance();
		sunset.setTimeZone(mTimeZone);
		sunset.setTimeInMillis(mSunsetTime);

		// All three calendars are forced onto the same year and day, so only the clock time is
		// compared. For example, with sunrise 06:10 and sunset 18:40, a 07:00 hour on any date
		// counts as day. Both comparisons are strict, so an hour exactly at sunrise counts as
		// night. If sunset's clock time falls before sunrise's, every hour counts as night.
		current.set(Calendar.DAY_OF_YEAR, 0);
		current.set(Calendar.YEAR, 2016);
		sunrise.set(Calendar.DAY_OF_YEAR, 0);
		sunrise.set(Calendar.YEAR, 2016);
		sunset.set(Calendar.DAY_OF_YEAR, 0);
		sunset.set(Calendar.YEAR, 2016);

		return current.after(sunrise) && current.before(sunset);
	}

	private void bindAqi(ForecastHourList.ForecastHour hou24, TextView aqiView)
	{
		// An empty description hides the badge. Otherwise the badge is set back to VISIBLE,
		// because a recycled row may have been hidden by an earlier item.
		if (hou24.mAqiDesc == null || hou24.mAqiDesc.length() == 0)
		{
			aqiView.setVisibility(View.GONE);
			return;
		}
		aqiView.setVisibility(View.VISIBLE);
		// The word 污染 is stripped, so 轻度污染 shows as 轻度. The exact text 非常不良 is replaced by 很差, and
		// any other text is shown unchanged.
		if (hou24.mAqiDesc.contains("污染"))
		{
			aqiView.setText(hou24.mAqiDesc.replace("污染", ""));
		} else if (hou24.mAqiDesc.equals("非常不良"))
		{
			aqiView.setText("很差");
		} else
		{
			aqiView.setText(hou24.mAqiDesc);
		}
		// The badge background follows the numeric level, not the text.
		aqiView.setBackgroundDrawable(Utils.getDrawable(AqiValueProvider.getAqiBubbleIcon(hou24.mAqiLevel)));// 更改AQI背景色
	}

	private void bindWindDirection(ImageView windIcon, String windDir)
	{
		if (windIcon == null)
		{
			return;
		}
		// Wind marked as breeze or as no fixed direction gets the no-direction icon, and rotating
		// wind gets the rotate icon. Neither branch sets a rotation.
		if (resources.getString(R.string.trend_wind_breeze).equals(windDir)
				|| resources.getString(R.string.trend_wind_nofixd).equals(windDir))
		{
			windIcon.setBackgroundDrawable(new MJStateDrawable(R.drawable.main_wind_no, 0));
		} else if (resources.getString(R.string.trend_wind_rotate).equals(windDir))
		{
			windIcon.setBackgroundDrawable(new MJStateDrawable(R.drawable.main_wind_rotate, 0));
		} else
		{
			// 按风向旋转箭头
			windIcon.setBackgroundDrawable(new MJStateDrawable(R.drawable.main_wind_direction, 0));
			int angle = getWindAngle(windDir);
			windIcon.setRotation(angle);
		}
	}

	/**
	 * Maps the eight direction strings, in order, to 0 through 315 degrees in 45-degree steps, so
	 * the sixth string gives 225. Empty or unrecognised text gives 0.
	 */
	public int getWindAngle(String windDir)
	{
		int i;
		if (TextUtils.isEmpty(windDir) || windDir.equals(resources.getString(R.string.trend_wind_1)))
		{
			i = 0;
		} else if (windDir.equals(resources.getString(R.string.trend_wind_2)))
		{
			i = 45;
		} else if (windDir.equals(resources.getString(R.string.trend_wind_3)))
		{
			i = 90;
		} else if (windDir.equals(resources.getString(R.string.trend_wind_4)))
		{
			i = 135;
		} else if (windDir.equals(resources.getString(R.string.trend_wind_5)))
		{
			i = 180;
		} else if (windDir.equals(resources.getString(R.string.trend_wind_6)))
		{
			i = 225;
		} else if (windDir.equals(resources.getString(R.string.trend_wind_7)))
		{
			i = 270;
		} else if (windDir.equals(resources.getString(R.string.trend_wind_8)))
		{
			i = 315;
		} else
		{
			i = 0;
		}
		return i;
	}

}
