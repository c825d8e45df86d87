/*
 * Backs a weather-correction screen. It builds a list of selectable weather icons from fixed day
 * and night tables. It keeps the chosen codes, a temperature and the last correction time in
 * ShortTimePreferences. It also caches a feed object as JSON in "feed.json" under the first
 * external cache directory. getIconModels or getAllIcons must run before the position and code
 * lookups, because those lookups only read mWeatherIconModels.
 */
package com.dradenix.mjweather.weathercorrect.model;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.http.rdimg.ShortFeedResp;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.shorttimedetail.model.ShortTimePreferences;
import com.dradenix.mjweather.weathercorrect.ui.WeatherIconGridViewItemClickListener;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class WeatherCorrectModel {

	private ShortTimePreferences mPreferences;
	/**
	 * Filled only by the load methods, which append without clearing, so a second load adds
	 * duplicate codes and every lookup returns the first match.
	 */
	private List<WeatherIconModel> mWeatherIconModels = new ArrayList<>();

	public WeatherCorrectModel(Context context) {
		mPreferences = new ShortTimePreferences(context);
	}

	private void addIconModel(int iconNameRid, int iconRid, int wid) {
		WeatherIconModel weatherIconModel = new WeatherIconModel();
		weatherIconModel.nameRes = iconNameRid;
		weatherIconModel.iconRes = iconRid;
		weatherIconModel.weatherId = wid;
		weatherIconModel.selected = false;
		mWeatherIconModels.add(weatherIconModel);
	}

	/**
	 * Table order fixes grid positions: position 2 is code 8 and position 7 is code 29.
	 */
	private void loadDayIcons() {
		addIconModel(R.string.weather_str_0, R.drawable.w0, 0);
		addIconModel(R.string.weather_str_2, R.drawable.w2, 2);
		addIconModel(R.string.weather_str_rain, R.drawable.w8, 8);
		addIconModel(R.string.weather_str_snow, R.drawable.w15, 15);
		addIconModel(R.string.weather_str_1, R.drawable.w1, 1);
		addIconModel(R.string.weather_str_45, R.drawable.w45, 45);
		addIconModel(R.string.weather_str_18, R.drawable.w18, 18);
		addIconModel(R.string.weather_str_30, R.drawable.w29, 29);
	}

	/**
	 * Uses the same eight slots and labels as the day table, but slots 0, 4, 6 and 7 carry night
	 * codes 30, 31, 32 and 35 with their own drawables.
	 */
	private void loadNightIcons() {
		addIconModel(R.string.weather_str_0, R.drawable.w30, 30);
		addIconModel(R.string.weather_str_2, R.drawable.w2, 2);
		addIconModel(R.string.weather_str_rain, R.drawable.w8, 8);
		addIconModel(R.string.weather_str_snow, R.drawable.w15, 15);
		addIconModel(R.string.weather_str_31, R.drawable.w31, 31);
		addIconModel(R.string.weather_str_45, R.drawable.w45, 45);
		addIconModel(R.string.weather_str_32, R.drawable.w32, 32);
		addIconModel(R.string.weather_str_30, R.drawable.w35, 35);
	}

	/**
	 * Linear scan returning the first position whose code matches, or -1. With the day table
	 * loaded, code 15 gives 3 and code 30 gives -1.
	 */
	public int indexOfWeatherCode(int weatherCode) {
		for (int i = 0; i < mWeatherIconModels.size(); i++) {
			if (mWeatherIconModels.get(i).weatherId == weatherCode) {
				return i;
			}
		}
		return -1;
	}

	public int getNewCorrectWid() {
		return mPreferences.getInt(ShortTimePreferences.KeyConstant.WEATHER_NEW_CORRECT_NEW_WID, 0);
	}

	public int getOldCorrectWid() {
		return mPreferences.getInt(ShortTimePreferences.KeyConstant.WEATHER_NEW_CORRECT_OLD_WID, 0);
	}

	public int getCorrectTemp() {
		return mPreferences.getInt(ShortTimePreferences.KeyConstant.WEATHER_NEW_CORRECT_TEMP, 0);
	}

	/**
	 * 获取cache中的上次信息流
	 * @return 上次信息流
	 */
	@Nullable
	public ShortFeedResp.Data readFeedCache() {
		// 从本地读数据
		File jsonFile = null;
		// Only the first external cache directory is used; with no directory the method gives up
		// and returns null.
		File[] files = ContextCompat.getExternalCacheDirs(AppDelegate.getAppContext());
		if (null != files && files.length > 0) {
			jsonFile = new File(files[0], "feed.json");
		}
		if (null == jsonFile) {
			return null;
		}
		BufferedSource source = null;
		try {
			source = Okio.buffer(Okio.source(jsonFile));
			// Reads the whole file as UTF-8 and maps it with Gson; a missing file ends in the
			// FileNotFoundException branch and a null result.
			return new Gson().fromJson(source.readUtf8(), ShortFeedResp.Data.class);
		} catch (FileNotFoundException e) {
			MJLogger.e("WeatherCorrectModel", e);
		} catch (IOException e) {
			MJLogger.e("WeatherCorrectModel", e);
		} finally {
			// The source is closed in finally whether parsing returned or threw.
			if (null != source) {
				try {
					source.close();
				} catch (IOException e) {
					MJLogger.e("WeatherCorrectModel", e);
				}
			}
		}
		return null;
	}

	long getLastCorrectTime() {
		return mPreferences.getLong(ShortTimePreferences.KeyConstant.WEATHER_LAST_CORRECT_TIME, 0L);
	}

	public int getCorrectCountdown() {
		// Whole minutes left in the 15-minute window, truncated by integer division: a correction
		// 6.5 minutes ago gives 15 - 6 = 9. Past the window the value is zero or below, and with
		// no saved time (0) the elapsed span is the whole epoch, so it is far below zero.
		return 15 - (int) (((System.currentTimeMillis() - getLastCorrectTime()) / 1000 / 60));
	}

	public int getIconTextRes(int position) {
		return mWeatherIconModels.get(position).nameRes;
	}

	public List<WeatherIconModel> getIconModels(WeatherIconGridViewItemClickListener clickListener) {

		// Chooses the table from the location's current weather, so the list depends on the time
		// of the call.
		if (isDaytime()) {
			loadDayIcons();
		} else {
			loadNightIcons();
		}

		// Every model gets the same listener, and the caller receives the live list, not a copy.
		for (WeatherIconModel weatherIconModel : mWeatherIconModels) {
			weatherIconModel.clickListener = clickListener;
		}
		return mWeatherIconModels;
	}

	public int getWeatherCodeAt(int position) {
		return mWeatherIconModels.get(position).weatherId;
	}

	public int getIconDrawableRes(int weatherId) {
		for (WeatherIconModel weatherIconModel : mWeatherIconModels) {
			if (weatherIconModel.weatherId == weatherId) {
				return weatherIconModel.iconRes;
			}
		}
		return -1;
	}

	public boolean isRecentlyCorrected() {
		// Math.abs makes a saved time up to 15 minutes in the future, as after the clock is set
		// back, count as recent too.
		long lastCorrectTime = Math.abs(System.currentTimeMillis() - getLastCorrectTime());
		return lastCorrectTime < 1000 * 60 * 15;
	}

	public boolean isDaytime() {

		Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getLocationArea());

		if (weather != null) {
			Detail detail = weather.mDetail;
			if (detail != null) {
				return detail.isDay();
			}
		}
		// No weather or no detail for the location area defaults to the day table.
		return true;
	}

	public void saveLastCorrectTime() {
		mPreferences.setLong(ShortTimePreferences.KeyConstant.WEATHER_LAST_CORRECT_TIME, System.currentTimeMillis());
	}

	public void saveNewCorrectWid(int whichPosition) {
		mPreferences.setInt(ShortTimePreferences.KeyConstant.WEATHER_NEW_CORRECT_NEW_WID, whichPosition);

	}

	public void saveOldCorrectWid(int yubao) {
		mPreferences.setInt(ShortTimePreferences.KeyConstant.WEATHER_NEW_CORRECT_OLD_WID, yubao);
	}

	public void saveCorrectTemp(int temp) {
		mPreferences.setInt(ShortTimePreferences.KeyConstant.WEATHER_NEW_CORRECT_TEMP, temp);
	}

	/**
	 * 保存信息流数据
	 */
	public void saveFeedCache(ShortFeedResp.Data data) {

		File jsonFile = null;
		File[] files = ContextCompat.getExternalCacheDirs(AppDelegate.getAppContext());
		if (null != files && files.length > 0) {
			jsonFile = new File(files[0], "feed.json");
		}
		if (null == jsonFile) {
			return;
		}
		BufferedSink sink = null;
		try {
			// Okio.sink opens the file without append, so each save replaces the previous cache.
			// Unlike the read path, errors here go to printStackTrace rather than MJLogger.
			sink = Okio.buffer(Okio.sink(jsonFile));
			sink.writeString(new Gson().toJson(data), Charset.forName("utf-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != sink) {
					sink.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public List<WeatherIconModel> getAllIcons() {
		// Day entries come first, so shared codes 2, 8, 15 and 45 appear twice, and lookups
		// resolve to the day entry.
		loadDayIcons();
		loadNightIcons();
		return mWeatherIconModels;
	}

	public int getWeatherStringRes(int weatherCode) {

		// Maps a day code and its night counterpart to one label, for example 29 and 35 to
		// weather_str_30. Code 1 maps to weather_str_31, unlike the day table, which labels it
		// weather_str_1; unknown codes give -1.
		switch (weatherCode) {
			case 0:
			case 30:
				return R.string.weather_str_0;
			case 1:
			case 31:
				return R.string.weather_str_31;
			case 2:
				return R.string.weather_str_2;
			case 8:
				return R.string.weather_str_rain;
			case 15:
				return R.string.weather_str_snow;
			case 18:
			case 32:
				return R.string.weather_str_32;
			case 29:
			case 35:
				return R.string.weather_str_30;
			case 45:
				return R.string.weather_str_45;
			default:
				return -1;

		}
	}
}
