/*
 * Turns the weather of the area MJAreaManager reports as current into JSON strings for web pages,
 * covering present conditions, an hourly forecast and a daily forecast. Each method fetches a
 * Weather from the WeatherProvider singleton and returns "{}" if the part it needs is missing.
 * Otherwise it wraps its payload as {"data": ..., "code": 1}. When isEncryt is true, every value
 * is made a string and passed through DESUtil.encrypt one field at a time, while keys and the
 * wrapper stay plain. An exception while building is logged and answered with code 0, a message,
 * and whatever data was built before the failure.
 */
package com.dradenix.webview.jsfunction;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.encode.DESUtil;
import com.dradenix.preferences.units.UNIT_SPEED;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.ForecastHourList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state, so each call reads the provider afresh and any instance gives the same answer.
 */
public class GarveNia {

	/**
	 * @return: String 返回天气信息
	 */
	public String getCurrentWeather(Boolean isEncryt) {
		// The area is looked up on every call, so a change of current city shows in the next
		// reply.
		AreaInfo areaInfo = MJAreaManager.getCurrentArea();
		Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
		JSONObject json = new JSONObject();
		// No weather or no detail gives the bare "{}" with no code key, which callers must tell
		// apart from the code 0 reply below.
		if (weather == null || weather.mDetail == null) {
			return json.toString();
		}

		JSONObject jsonObject = new JSONObject();
		// HH:mm is 24-hour with leading zeros, so a sunset at 7:05 pm prints as 19:05.
		DateFormat sdf = new SimpleDateFormat("HH:mm");
		// A null mCondition or mAqi, or a null isEncryt failing to unbox, throws inside this try
		// and ends in the code 0 reply.
		try {
			if (isEncryt) {
				// Numbers are turned into text with + "" before encryption, and each field becomes
				// its own ciphertext.
				jsonObject.put("weather_now", DESUtil.encrypt(weather.mDetail.mCondition.mCondition));
				jsonObject.put("temp_now", DESUtil.encrypt(weather.mDetail.mCondition.mTemperature + ""));
				jsonObject.put("wind_power", DESUtil.encrypt(weather.mDetail.mCondition.mWindLevel + ""));
				jsonObject.put("wind_direction", DESUtil.encrypt(weather.mDetail.mCondition.mWindDir));
				jsonObject.put("aqi", DESUtil.encrypt(weather.mDetail.mAqi.mLevel + ""));
				jsonObject.put("aqi_data", DESUtil.encrypt(weather.mDetail.mAqi.mValue + ""));
				jsonObject.put("humidity", DESUtil.encrypt(weather.mDetail.mCondition.mHumidity + ""));
				jsonObject.put("air_pressure", DESUtil.encrypt(weather.mDetail.mCondition.mPressure + ""));
				jsonObject.put("ultraviolet", DESUtil.encrypt(weather.mDetail.mCondition.mUvi));
				jsonObject.put("sunrise",
						DESUtil.encrypt(sdf.format(weather.mDetail.mCondition.mSunRise)));
				jsonObject.put("sunset",
						DESUtil.encrypt(sdf.format(weather.mDetail.mCondition.mSunSet)));
				jsonObject.put("weather_id", DESUtil.encrypt(weather.mDetail.mCondition.mIcon + ""));
			} else {
				// This branch keeps numbers as JSON numbers, so temp_now and the other numeric
				// fields are numbers here but strings in the encrypted branch.
				jsonObject.put("weather_now", weather.mDetail.mCondition.mCondition);
				jsonObject.put("temp_now", weather.mDetail.mCondition.mTemperature);
				jsonObject.put("wind_power", weather.mDetail.mCondition.mWindLevel);
				jsonObject.put("wind_direction", weather.mDetail.mCondition.mWindDir);
				jsonObject.put("aqi", weather.mDetail.mAqi.mLevel);
				jsonObject.put("aqi_data", weather.mDetail.mAqi.mValue);
				jsonObject.put("humidity", weather.mDetail.mCondition.mHumidity);
				jsonObject.put("air_pressure", weather.mDetail.mCondition.mPressure);
				jsonObject.put("ultraviolet", weather.mDetail.mCondition.mUvi);
				jsonObject.put("sunrise",
						sdf.format(weather.mDetail.mCondition.mSunRise));
				jsonObject.put("sunset",
						sdf.format(weather.mDetail.mCondition.mSunSet));
				jsonObject.put("weather_id", weather.mDetail.mCondition.mIcon);
			}
			json.put("data", jsonObject);
			// On success code goes in as the string "1", while the failure path puts the number 0.
			json.put("code", "1");

			return json.toString();
		} catch (Exception e) {
			MJLogger.e("GarveNia", e);
			try {
				// jsonObject may already hold the fields written before the exception, so data can
				// be partial.
				json.put("data", jsonObject);
				json.put("code", 0);
				json.put("msg", "无法获取天气信息");
			} catch (JSONException jsonException) {
				MJLogger.e("GarveNia", jsonException);
			}
			return json.toString();
		}
	}

	/**
	 * @return: 返回json字符串
	 */
	public String getForecastHour(Boolean isEncryt) {
		AreaInfo areaInfo = MJAreaManager.getCurrentArea();
		Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
		JSONArray JSONArr = new JSONArray();
		JSONObject json = new JSONObject();
		// A missing hourly list also gives "{}" with no code key.
		if (weather == null || weather.mDetail == null
				|| weather.mDetail.mForecastHourList == null) {
			return json.toString();
		}
		ForecastHourList forecastHourList = weather.mDetail.mForecastHourList;

		try {
			if (isEncryt) {
				// Entries keep the list's order; an empty list yields data [] with code 1.
				for (int i = 0; i < forecastHourList.mForecastHour.size(); i++) {
					ForecastHourList.ForecastHour interval = forecastHourList.mForecastHour.get(i);
					JSONObject jsonObject = new JSONObject();
					// mPredictTime is sent as String.valueOf gives it, not formatted like the
					// sunrise times.
					jsonObject.put("time", DESUtil.encrypt(String.valueOf(interval.mPredictTime)));
					jsonObject.put("weather_hour", DESUtil.encrypt(interval.mCondition));
					jsonObject.put("temp", DESUtil.encrypt(String.valueOf(interval.mTemperature)));
					jsonObject.put("wind_direction", DESUtil.encrypt(interval.mWindDir));
					// Dividing by 3.6 turns km/h into m/s, e.g. 36 becomes 10.0, which UNIT_SPEED
					// then turns into a display string.
					jsonObject.put("wind_power", DESUtil.encrypt(UNIT_SPEED.getCurSpeedStrFromMeterPerSecond((interval.mWindSpeed / 3.6f), false)));
					jsonObject.put("weather_id", DESUtil.encrypt(String.valueOf(interval.mIcon)));
					JSONArr.put(jsonObject);
				}
			} else {
				for (int i = 0; i < forecastHourList.mForecastHour.size(); i++) {
					ForecastHourList.ForecastHour interval = forecastHourList.mForecastHour.get(i);
					JSONObject jsonObject = new JSONObject();
					// Here time keeps its own type, while temp, wind_power and weather_id are
					// strings as in the encrypted branch.
					jsonObject.put("time", interval.mPredictTime);
					jsonObject.put("weather_hour", interval.mCondition);
					jsonObject.put("temp", String.valueOf(interval.mTemperature));
					jsonObject.put("wind_direction", interval.mWindDir);
					jsonObject.put("wind_power", String.valueOf(UNIT_SPEED.getCurSpeedStrFromMeterPerSecond((interval.mWindSpeed / 3.6f), false)));
					jsonObject.put("weather_id", String.valueOf(interval.mIcon));
					JSONArr.put(jsonObject);
				}
			}
			json.put("data", JSONArr);
			json.put("code", 1);
		} catch (Exception e) {
			MJLogger.e("GarveNia", e);
			try {
				// On failure data holds only the hours completed before the exception, because
				// each object is added to the array after all its fields are put.
				json.put("data", JSONArr);
				json.put("code", 0);
				json.put("msg", "无法获取你想要的天气信息");
			} catch (JSONException jsonException) {
				MJLogger.e("GarveNia", jsonException);
			}
		}

		return json.toString();
	}

	/**
	 * @return: 返回json
	 */
	public String getForecastDay(Boolean isEncryt) {

		AreaInfo areaInfo = MJAreaManager.getCurrentArea();
		Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
		JSONArray JSONArr = new JSONArray();
		JSONObject json = new JSONObject();
		// A missing daily list gives "{}", as in the other two methods.
		if (weather == null || weather.mDetail == null || weather.mDetail.mForecastDayList == null) {
			return json.toString();
		}
		ForecastDayList forecastDayList = weather.mDetail.mForecastDayList;

		// One formatter serves every day's sunrise and sunset and lives only for this call.
		DateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			if (isEncryt) {
				for (int i = 0; i < forecastDayList.mForecastDay.size(); i++) {
					ForecastDayList.ForecastDay interval = forecastDayList.mForecastDay.get(i);
					JSONObject jsonObject = new JSONObject();
					// Each day carries separate day and night condition, wind and icon fields,
					// plus the day's high and low.
					jsonObject.put("time", DESUtil.encrypt(String.valueOf(interval.mPredictDate)));
					jsonObject.put("weather_future", DESUtil.encrypt(interval.mConditionDay));
					jsonObject.put("wind_direction", DESUtil.encrypt(interval.mWindDirDay));
					jsonObject.put("wind_power", DESUtil.encrypt(interval.mWindLevelDay + ""));
					jsonObject.put("weather_id", DESUtil.encrypt(interval.mIconDay + ""));
					jsonObject.put("weather_future_night", DESUtil.encrypt(interval.mConditionNight));
					jsonObject.put("wind_direction_night",
							DESUtil.encrypt(interval.mWindDirNight));
					jsonObject.put("wind_power_night", DESUtil.encrypt(interval.mWindLevelNight + ""));
					jsonObject.put("weather_id_night", DESUtil.encrypt(interval.mIconNight + ""));
					jsonObject.put("temp_high", DESUtil.encrypt(interval.mTemperatureHigh + ""));
					jsonObject.put("temp_low", DESUtil.encrypt(interval.mTemperatureLow + ""));
					jsonObject.put("sunrise", DESUtil.encrypt(sdf.format(interval.mSunRise)));
					jsonObject.put("sunset", DESUtil.encrypt(sdf.format(interval.mSunSet)));
					// mLimitNumber is passed to encrypt with no conversion, and its key keeps the
					// field's own name.
					jsonObject.put("mLimitNumber", DESUtil.encrypt(interval.mLimitNumber));
					jsonObject.put("aqi", DESUtil.encrypt(interval.mAqiLevel + ""));
					JSONArr.put(jsonObject);
				}
			} else {
				for (int i = 0; i < forecastDayList.mForecastDay.size(); i++) {
					ForecastDayList.ForecastDay interval = forecastDayList.mForecastDay.get(i);
					JSONObject jsonObject = new JSONObject();
					// Unlike the plain hourly branch, every numeric field here except time is
					// concatenated into a string.
					jsonObject.put("time", interval.mPredictDate);
					jsonObject.put("weather_future", interval.mConditionDay);
					jsonObject.put("wind_direction", interval.mWindDirDay);
					jsonObject.put("wind_power", interval.mWindLevelDay + "");
					jsonObject.put("weather_id", interval.mIconDay + "");
					jsonObject.put("weather_future_night", interval.mConditionNight);
					jsonObject.put("wind_direction_night", interval.mWindDirNight);
					jsonObject.put("wind_power_night", interval.mWindLevelNight + "");
					jsonObject.put("weather_id_night", interval.mIconNight + "");
					jsonObject.put("temp_high", interval.mTemperatureHigh + "");
					jsonObject.put("temp_low", interval.mTemperatureLow + "");
					jsonObject.put("sunrise", sdf.format(interval.mSunRise));
					jsonObject.put("sunset", sdf.format(interval.mSunSet));
					jsonObject.put("mLimitNumber", interval.mLimitNumber);
					jsonObject.put("aqi", interval.mAqiLevel + "");
					JSONArr.put(jsonObject);
				}
			}
			json.put("data", JSONArr);
			json.put("code", 1);
		} catch (Exception e) {
			MJLogger.e("GarveNia", e);
			try {
				// As in the other methods, data holds the days finished before the exception.
				json.put("data", JSONArr);
				json.put("code", 0);
				json.put("msg", "无法获取你想要的天气信息");
			} catch (JSONException jsonException) {
				MJLogger.e("GarveNia", jsonException);
			}
		}
		return json.toString();
	}
}
