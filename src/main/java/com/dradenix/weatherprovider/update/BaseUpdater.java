/*
 * Fetches a city's weather as a protobuf stream from the detail URL list, parses it, merges it
 * into any cached Weather, stores it through WeatherProvider and then reports to the listener.
 * updateWeather is the entry point: it runs updateWithCdnRetry, which runs updateWithRetries,
 * which calls requestWeatherData once per attempt. Each step writes its outcome into one shared
 * Result code: 0 for success, 6 when the server asks for a retry, 12, 15 and 16 for request or
 * parse failures, 17 when retries run out and 4 for a failed device registration. registerDevice
 * separately obtains and stores a device udid, asking the server only when none is stored.
 */
package com.dradenix.weatherprovider.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.shuzilm.core.Main;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.pb.Weather2Request;
import com.dradenix.http.register.RegisterAndroidUserRequest;
import com.dradenix.http.weather.entity.RegisterResp;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.MJToStreamRequest;
import com.dradenix.requestcore.RequestParams;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.log.UserLog;
import com.dradenix.weather.bean.protobuf.GarveNia;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.event.CITY_STATE;
import com.dradenix.weatherprovider.event.UpdateCityStateEvent;
import com.dradenix.weatherprovider.parser.WeatherParser;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

abstract public class BaseUpdater {

	protected WeatherUpdateListener listener;

	protected int cityId;
	protected AreaInfo areaInfo;
	/**
	 * Indexed by cdnTime in createWeatherRequest and in the analytics fallback; with one entry
	 * urlCount is 1, so updateWithRetries only ever uses cdnTime 0.
	 */
	protected static final String[] detailUrls = new String[]{
			"https://weather-api.example/data/detail"};
	protected static final int urlCount = detailUrls.length;

	/**
	 * The areaInfo field is not set here; notifyResult, notifyLocation, notifyWeatherUpdated,
	 * saveWeather and sendAvatarBroadcast all read that field rather than any AreaInfo passed as
	 * an argument.
	 */
	BaseUpdater(WeatherUpdateListener listener, int cityId) {
		this.listener = listener;
		this.cityId = cityId;
	}

	/**
	 * 只有开启了皮肤秀的用户才请求形象接口
	 */
	private void showAvatarIfNeeded(Weather mWeather, int cityId) throws IOException {
		// Any stored AVATAR_TYPE other than 0, which is also the default when unset, triggers the
		// broadcast; the Weather argument is not read.
		if (new DefaultPrefer().getInt(DefaultPrefer.KeyConstant.AVATAR_TYPE, 0) != 0) {
			sendAvatarBroadcast(cityId);
		}
	}

	/**
	 * Returns null when neither store holds a udid.
	 */
	private String getUserRegisterCode() {
		ProcessPrefer moJing = new ProcessPrefer();
		String udid = moJing.getUdid();
		// The udid is read from ProcessPrefer first, then from the legacy "garveNiaInfo" file.
		// A legacy value is copied across, stamped with the current time.
		if (TextUtils.isEmpty(udid)) {
			SharedPreferences mSharedPreferences = WeatherProvider.getContext()
					.getSharedPreferences("garveNiaInfo", Context.MODE_PRIVATE);
			udid = mSharedPreferences.getString("UserRegisterdCode", "");
			if (TextUtils.isEmpty(udid)) {
				return null;
			} else {
				saveUdid(udid, System.currentTimeMillis());
				return udid;
			}
		} else {
			return udid;
		}
	}

	private void saveUaid(String uaid, long regTime) {
		ProcessPrefer prefer = new ProcessPrefer();
		prefer.setUaid(uaid);
		// Stored in seconds, so a millisecond stamp of 12345 becomes 12.
		prefer.setUaidRegTime(regTime / 1000);
	}

	private void saveUdid(String udid, long regTime) {
		ProcessPrefer prefer = new ProcessPrefer();
		prefer.setUdid(udid);
		prefer.setUdidRegTime(regTime / 1000);
		// Each udid saved this way also reports a COMMON_VALUE event with device and system
		// details.
		EventManager.getInstance().onEvent(EVENT_TAG.COMMON_VALUE, "", EventParams.getProperty(DeviceTool.getDeviceInfo(), DeviceTool.getSystemInfo(), prefer.getUserId(), Build.MODEL, String.valueOf(Build.VERSION.SDK_INT)));
	}


	/**
	 * 天气更新，自动重试三次
	 */
	private void updateWithCdnRetry(AreaInfo areaInfo, Result result) {
		try {
			updateWithRetries(areaInfo, result);
			if (result.isSuccess()) {
				return;
			}
		} catch (Exception e) {
			MJLogger.e("BaseUpdater", e);
			// An exception is recorded as code 1, so the retry state below is still posted.
			result.code = 1;
		}

		// Code 17 means updateWithRetries used up its three server-requested retries; any other
		// failure posts a RETRY state for the city.
		if (result.code != 17) {
			MJLogger.debug("BaseUpdater", "updateWeather: try cdn");
			EventBus.getDefault().post(new UpdateCityStateEvent(areaInfo, CITY_STATE.RETRY));
			MJLogger.debug("BaseUpdater", "updateWeather: cdn finish");
		}
	}

	protected void requestWeatherData(AreaInfo areaInfo, Result result, int cdnTime) {
		if (cdnTime != 0) {
			// 非首个地址时通知城市进入重试状态
			EventBus.getDefault().post(new UpdateCityStateEvent(areaInfo, CITY_STATE.RETRY));
		}
		long startTime = System.currentTimeMillis();
		long requestTime = 0;
		MJToStreamRequest weatherRequest = null;
		InputStream stream = null;
		try {
			weatherRequest = createWeatherRequest(areaInfo, cdnTime);
			stream = weatherRequest.execute(new MJBaseHttpCallback<InputStream>() {

				@Override
				protected void onSuccess(InputStream mJResponse) {
				}

				@Override
				protected void onFailed(MJException e) {
					// Codes 500, 404, 501 and 600 to 603 map to 15, code 198 maps to 16, and
					// anything else maps to 12; the value stays in result for the caller.
					if (e.getCode() == 500 || e.getCode() == 404 || e.getCode() == 501
							|| e.getCode() == 600 || e.getCode() == 601 || e.getCode() == 602 || e.getCode() == 603) {
						result.code = 15;
						return;
					} else if (e.getCode() == 198) {
						result.code = 16;
						return;
					}
					result.code = 12;
				}
			});

			requestTime = System.currentTimeMillis() - startTime;

			if (stream == null) {
				// If onFailed left the code at 1, a null stream is recorded as 12; otherwise the
				// mapped code from onFailed is kept.
				if (result.code == 1) {
					result.code = 12;
				}
				return;
			}
			parseWeatherStream(stream, result);
		} catch (Exception e) {
			// Duration is also measured when the request throws, so the analytics event below
			// still has a time.
			requestTime = System.currentTimeMillis() - startTime;
			MJLogger.e("BaseUpdater", e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					MJLogger.e("BaseUpdater", e);
				}
			}
			// The analytics event reports 1 for success and 2 for error, with code -1 when result
			// is null. It is sent only while the network is available, and it takes the URL from
			// the request params, or from detailUrls when the request was never created.
			boolean error = (result == null || result.code != 0);
			int code = result == null ? -1 : result.code;
			if (DeviceTool.isNetworkAvailable()) {
				if (weatherRequest != null) {
					RequestParams property = weatherRequest.getParams();
					String mUrl = property.getUrl();
					EventManager.getInstance().onEventWithDuration(EVENT_TAG.WEATHER_UPDATE, String.valueOf(cityId), requestTime
							, EventParams.getProperty(error ? 2 : 1, code, mUrl
							, DeviceTool.isScreenOn() ? "1" : "2", property));
				} else {
					EventManager.getInstance().onEventWithDuration(EVENT_TAG.WEATHER_UPDATE, String.valueOf(cityId), requestTime
							, EventParams.getProperty(error ? 2 : 1, code, detailUrls[cdnTime]
							, DeviceTool.isScreenOn() ? "1" : "2", null));
				}
			}


		}
	}

	protected void updateWithRetries(AreaInfo areaInfo, Result result) {
		int retryTime = 0;
		int cdnTime = 0;

		// A code 6 sleeps 5 seconds and repeats the same cdnTime without advancing it, at most 3
		// times. Example: codes 6, 6, 6 give retryTime 3, the loop ends and the code becomes 17.
		while (cdnTime < urlCount && retryTime < 3) {
			MJLogger.debug("BaseUpdater", "doUpdateWeather time : " + cdnTime);
			requestWeatherData(areaInfo, result, cdnTime);
			// Code 1 skips both checks and moves on to the next URL.
			if (result.code != 1) {
				if (result.code == 6) {// 需要重试
					MJLogger.debug("weatherdev", "need retry");
					retryTime++;
					try {
						Thread.sleep(5000);
					} catch (Exception e) {
						// ignore
					}
					continue;
				}
				if (result.isSuccess()) {
					return;
				}
			}
			cdnTime++;
		}
		if (retryTime >= 3) {
			result.code = 17;
		}
	}


	protected void notifyResult(Result result) {
		if (listener != null) {
			listener.onUpdateFailed(areaInfo, result);
		}
	}

	@NonNull
	protected void sendAvatarBroadcast(int cityId) {
		Intent intent = new Intent();
		intent.setAction("com.dradenix.mjad.AvatarStarResource");
		intent.putExtra("cityId", cityId);
		intent.putExtra("mInfo", areaInfo);
		AppDelegate.getAppContext().sendBroadcast(intent);
	}

	protected Weather2Request createWeatherRequest(AreaInfo areaInfo, int cdnTime) {
		// Builds a request for a single area against the URL at index cdnTime.
		return new Weather2Request(detailUrls[cdnTime], new AreaInfo[]{areaInfo});
	}

	protected void notifyLocation(MJLocation location) {
		if (listener != null) {
			listener.onLocationUpdated(areaInfo, location);
		}
	}

	/**
	 * The stream is also closed in this method's finally block.
	 */
	protected void parseWeatherStream(InputStream stream, final Result result) {
		if (stream == null) {
			result.code = 15;
			return;
		}
		// The cached weather is read before parsing so the new data can be merged into it rather
		// than replacing it.
		Weather currentWeather = WeatherProvider.getInstance().getWeather(areaInfo);
		try {
			GarveNia.Weather request = GarveNia.Weather.parseFrom(stream);
			boolean needRetry = false;
			// Only the first detail entry's retry flag is checked, and a retry request takes
			// priority over a non-zero response code.
			if (request.getDetailCount() > 0) {
				needRetry = request.getDetail(0).getRetry() == 1;
			}
			if (needRetry) {
				result.code = 6;
				return;
			}
			if (request.getCode() != 0) {
				result.code = 15;
				return;
			}

			Weather newWeather = new Weather();
			boolean isSuccess = WeatherParser.parseWeather(request, newWeather);

			if (isSuccess) {
				// The parsed city id shadows the cityId field and is passed on to the avatar
				// broadcast.
				int cityId = (int) newWeather.mDetail.mCityId;
				result.code = 0;
				if (currentWeather == null) {
					showAvatarIfNeeded(newWeather, cityId);
					saveWeather(newWeather);
				} else {
					currentWeather.merge(newWeather);
					showAvatarIfNeeded(currentWeather, cityId);
					saveWeather(currentWeather);
				}
			} else {
				result.code = 15;
			}
		} catch (IOException e) {
			MJLogger.e("BaseUpdater", e);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				MJLogger.e("BaseUpdater", e);
			}
		}
	}

	protected void registerDevice(Result result) {
		String udid = getUserRegisterCode();
		// Registration runs only when no udid is stored or the stored one is "0"; otherwise this
		// method does nothing.
		if (TextUtils.isEmpty(udid) || "0".equals(udid)) {
			MJToEntityRequest<RegisterResp> request = new RegisterAndroidUserRequest();
			final RegisterResp resp = request.executeSync();
			// A missing, not-OK, empty or "null" udid fails with code 4, and nothing is stored.
			if (resp == null || !resp.OK() || TextUtils.isEmpty(resp.udid) || resp.udid.equals("null")) {
				result.code = 4;
				UserLog.userInfo("BaseUpdater", "register server response not valid register fail resp:" + resp);
				return;
			}
			saveUdid(resp.udid, resp.udidRegTime);
			// The uaid is saved only when it is non-empty and not "null", compared
			// case-insensitively.
			if (!TextUtils.isEmpty(resp.uaid) && !"null".equalsIgnoreCase(resp.uaid)) {
				saveUaid(resp.uaid, resp.uaidRegTime);
			}
			EventManager.getInstance().onEvent(EVENT_TAG.UID_REGISTER, new DefaultPrefer().getPreChannel(), EventParams.getProperty(resp.udid, request.getParams().toJsonString()));
			// The SDK is set up on the main thread, and only once the tutorial agreement has been
			// shown. A status of 1 sets "existing" to "false", and any other status sets it to
			// "true"; every Throwable is logged so nothing escapes the posted Runnable.
			if (new DefaultPrefer().isTutorialAgreeShown()) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							Main.init(AppDelegate.getAppContext(), "");
							if (1 == resp.status) {
								Main.setData("existing", "false");
							} else {
								Main.setData("existing", "true");
							}
							// The channel falls back to "4999" when none is stored.
							Main.getQueryID(WeatherProvider.getContext(), new ProcessPrefer().getString(ProcessPrefer.KeyConstant.CHANNEL, "4999"), DeviceTool.getQueryMessage());
						} catch (Throwable t) {
							MJLogger.e("SHUMENG SDK INIT", t);
						}
					}
				});
			}

			MJLogger.info("BaseUpdater", "register result: " + resp);
		}
	}

	protected void saveWeather(Weather newWeather) {
		WeatherProvider.getInstance().updateWeather(areaInfo, newWeather);
	}

	protected void notifyWeatherUpdated() {
		if (listener != null) {
			listener.onWeatherUpdated(
					areaInfo,
					WeatherProvider.getInstance().getWeather(areaInfo));
		}
	}

	/**
	 * Location areas get no listener callback here. Other areas get onWeatherUpdated with the
	 * stored weather on success, or onUpdateFailed with this result otherwise.
	 */
	protected Result updateWeather(AreaInfo areaInfo) {
		MJLogger.debug("weatherdev", "update: " + areaInfo);
		Result result = new Result();
		try {
			updateWithCdnRetry(areaInfo, result);
		} catch (Exception e) {
			MJLogger.e("BaseUpdater", e);
			result.code = 1;
		}
		if (!areaInfo.isLocation) {
			if (result.isSuccess()) {
				notifyWeatherUpdated();
			} else {
				notifyResult(result);
			}
		}
		return result;
	}
}
