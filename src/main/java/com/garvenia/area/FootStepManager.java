/*
 * Adds "footstep" cities to the user's area list for places the device stayed in for a long time.
 * Nothing runs until registerLocationListener hands locationListener to LocationUpdateManager.
 * Location fixes set lastFootStepCityId. Weather updates keep a FootPrintLoc record in
 * DefaultPrefer with the current city, a visit count and the stay duration. After a stay of over
 * 12 hours with more than one update, a move to a different city posts message 101 to a
 * main-looper handler. That handler's updateWeather fetches the previous city and inserts it as a
 * footstep area, keeping the area count limit of 9. checkFootStep separately schedules a location
 * refresh via message 102.
 */
package com.garvenia.area;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.bus.Bus;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.preferences.ActivityLifePrefer;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.listener.LocationUpdateListener;
import com.dradenix.weatherprovider.listener.LocationUpdateManager;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.Result;
import com.dradenix.weatherprovider.update.WeatherUpdateListener;
import com.dradenix.weatherprovider.update.WeatherUpdater;
import com.garvenia.area.event.AddCityEvent;
import com.garvenia.area.event.DeleteAreaEvent;

import java.util.List;

public class FootStepManager {

	private Gson gson;
	private ActivityLifePrefer activityLifePrefer;
	private DefaultPrefer defaultPrefer;
	private FootStepHandler handler;

	/**
	 * City id of the previous stay, or -1 when unknown. It is set in onLocationSuccess, checked in
	 * onWeatherUpdate and used in updateWeather as the area id that replaceArea targets.
	 */
	private long lastFootStepCityId;
	public static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	// 以JSON保存，键名保持不变
	private class FootPrintLoc {
		/**
		 * Holds the id from getFootStepCityId, so a parent city id where the detail has one.
		 */
		@SerializedName("d")
		public long cityId;
		/**
		 * Milliseconds from firstTime to the latest update that saw the same city.
		 */
		@SerializedName("b")
		public long stayDuration;
		// 停留多少次
		@SerializedName("c")
		public int count;
		/**
		 * Epoch milliseconds at which the current stay began.
		 */
		@SerializedName("a")
		public long firstTime;
	}

	/**
	 * Both callbacks are synchronized on this listener, so a location fix and a weather update
	 * never interleave.
	 */
	private LocationUpdateListener locationListener = new LocationUpdateListener() {

		@Override
		public synchronized void onLocationSuccess(MJLocation location) {
			if (!isFootStepEnabled()) {
				return;
			}
			AreaInfo areaInfo = new AreaInfo();
			areaInfo.isLocation = true;
			Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
			// 设置上次停留地点
			if (weather != null) {
				// In the background, the id recorded while in the foreground becomes the last
				// stay. It is then reset to -1 so it is consumed only once.
				if (activityLifePrefer.isAppBackground()) {
					lastFootStepCityId = defaultPrefer.getForegroundLocAreaParentId();
					defaultPrefer.setForegroundLocAreaParentId(-1);
				} else {
					lastFootStepCityId = getFootStepCityId(weather);
				}
			}
		}

		@Override
		public void onLocationFail(MJLocation location) {
		}

		@Override
		public synchronized void onWeatherUpdate(AreaInfo areaInfo, Weather weather) {
			long footStepCityId = getFootStepCityId(weather);
			FootPrintLoc footPrintLoc = gson.fromJson(defaultPrefer.getFootPrintLoc(), FootPrintLoc.class);
			if (footPrintLoc == null) {
				footPrintLoc = new FootPrintLoc();
				footPrintLoc.firstTime = System.currentTimeMillis();
				footPrintLoc.count = 1;
				footPrintLoc.stayDuration = 0;
				footPrintLoc.cityId = footStepCityId;
			} else {
				// A different city leaves the record unchanged here; the branches below reset it
				// through saveFootPrint.
				if (footPrintLoc.cityId == footStepCityId) {
					footPrintLoc.count++;
					footPrintLoc.stayDuration = System.currentTimeMillis() - footPrintLoc.firstTime;
				}
			}
			defaultPrefer.setFootPrintLoc(gson.toJson(footPrintLoc));
			// In the foreground, the current id is kept for the next background fix. In the
			// background, an unknown previous city ends processing before any footstep work.
			if (!activityLifePrefer.isAppBackground()) {
				defaultPrefer.setForegroundLocAreaParentId(footStepCityId);
			} else {
				if (lastFootStepCityId < 0) {
					return;
				}
			}
			if (!isFootStepEnabled()) {
				return;
			}
			// 12 h is 43,200,000 ms. count > 1 also requires at least one earlier update for the
			// same city.
			boolean stayEnough = footPrintLoc.stayDuration > 12 * 60 * 60 * 1000;
			if (stayEnough && footPrintLoc.count > 1) {
				// Rewrites the location area from this weather, then deletes a stored area whose
				// cityId equals the current footstep id, so the same place is not listed twice.
				if (areaInfo.isLocation) {
					addLocationArea(weather);
					AreaInfo delItem = null;
					List<AreaInfo> areas = MJAreaManager.getAllAreas();
					if (areas != null && !areas.isEmpty()) {
						for (AreaInfo area : areas) {
							if (area.cityId == footStepCityId) {
								delItem = area;
								break;
							}
						}
					}
					if (delItem != null) {
						if (MJAreaManager.deleteFootstepArea(AppDelegate.getAppContext(), delItem)) {
							WeatherProvider.getInstance().removeWeather(MJAreaManager.getAreaByCityId((int) footStepCityId));
							Bus.getInstance().post(new DeleteAreaEvent());
						}
					}
				}
				// arg1 carries the previous city id narrowed to int. The record then restarts for
				// the current city.
				if (lastFootStepCityId > 0 && (lastFootStepCityId != footStepCityId) && areaInfo.isLocation) {
					// 跟之前的地点不一致才添加脚步
					Message msg = Message.obtain();
					msg.what = 101;
					msg.arg1 = (int) lastFootStepCityId;
					handler.sendMessage(msg);
					saveFootPrint(footStepCityId, footPrintLoc);
				}
			} else if (footPrintLoc.cityId != footStepCityId) {
				saveFootPrint(footStepCityId, footPrintLoc);
			}
		}
	};

	@NonNull
	private AreaInfo buildFootStepAreaInfo(Weather weather) {
		AreaInfo footStepAreaInfo = new AreaInfo();
		footStepAreaInfo.cityId = (int) weather.mDetail.mCityId;
		footStepAreaInfo.timestamp = "" + System.currentTimeMillis();
		footStepAreaInfo.cityName = weather.mDetail.mCityName;
		footStepAreaInfo.city_index = MJAreaManager.getAreaCount();
		footStepAreaInfo.isLocation = false;
		footStepAreaInfo.isFootStep = true;
		return footStepAreaInfo;
	}

	@NonNull
	private void addLocationArea(Weather weather) {
		AreaInfo locationArea = new AreaInfo();
		locationArea.cityId = (int) weather.mDetail.mCityId;
		locationArea.timestamp = "" + System.currentTimeMillis();
		locationArea.cityName = weather.mDetail.mCityName;
		locationArea.streetName = weather.mDetail.mStreetName;
		locationArea.city_index = 0;
		locationArea.isLocation = true;
		locationArea.isFootStep = false;
		MJAreaManager.updateArea(locationArea);
	}


	/**
	 * Mutates the passed record in place and persists it as JSON.
	 */
	private void saveFootPrint(long footStepCityId, FootPrintLoc footPrintLoc) {
		footPrintLoc.firstTime = System.currentTimeMillis();
		footPrintLoc.count = 1;
		footPrintLoc.stayDuration = 0;
		footPrintLoc.cityId = footStepCityId;
		defaultPrefer.setFootPrintLoc(gson.toJson(footPrintLoc));
	}

	public static FootStepManager getInstance(){
		return InstanceHolder.instance;
	}

	private boolean isFootStepEnabled() {
		return defaultPrefer.isSettingFootPrintEnabled();
	}

	/**
	 * Only non-location results are added. At 9 or more areas, a footstep area must first be
	 * removable, otherwise nothing is added. Result code 3 replays the cached weather for item
	 * through the same path.
	 */
	private void updateWeather(final AreaInfo item) {
		new WeatherUpdater().updateWeather(item, new WeatherUpdateListener() {
			@Override
			public void onWeatherUpdated(AreaInfo areaInfo, Weather weather) {
				if (!areaInfo.isLocation) {
					AreaInfo footStepAreaInfo = buildFootStepAreaInfo(weather);
					boolean canAddArea = true;
					if (MJAreaManager.getAreaCount() >= 9) {
						int delCityId = MJAreaManager.removeFootstepArea(footStepAreaInfo);
						// 如果有可删除的城市，先删除它
						if (delCityId != 0) {
							WeatherProvider.getInstance().removeWeather(MJAreaManager.getAreaByCityId(delCityId));
						} else {
							canAddArea = false;
						}
					}
					if (canAddArea) {
						WeatherProvider.getInstance().putWeather(weather);
						MJAreaManager.replaceArea(footStepAreaInfo, (int) lastFootStepCityId);
						EventManager.getInstance().onEvent(EVENT_TAG.CITY_ADD_FOOTPRINT);
						Bus.getInstance().post(new AddCityEvent(0, footStepAreaInfo, footStepAreaInfo.cityName));
					}
				}
			}

			@Override
			public void onLocationUpdated(AreaInfo areaInfo, MJLocation location) {

			}

			@Override
			public void onUpdateFailed(AreaInfo areaInfo ,Result result) {
				if (result != null) {
					if (result.code == 3) {
						Weather weather = WeatherProvider.getInstance().getWeather(item);
						if (weather != null) {
							onWeatherUpdated(item, weather);
						}
					}
					if (result.code == 9) {
						MJLogger.info("FootStepManager", "UPDATE_CITY_ALREADY_EXIST waiting for another update result callback");
					}
				}
			}
		});
	}

	public void registerLocationListener() {
		LocationUpdateManager.getInstance().setListener(locationListener);
	}

	/**
	 * All checks must pass. The refresh is posted 3000 ms later on the main looper, and
	 * onWeatherUpdated ignores location results.
	 */
	public void checkFootStep() {
		AreaInfo areaInfo = MJAreaManager.getCurrentArea();
		if (isFootStepEnabled() && areaInfo != null && !areaInfo.isLocation && MJAreaManager.hasLocationArea() && DeviceTool.isNetworkAvailable() && EasyPermissions.hasPermissions(AppDelegate.getAppContext(), LOCATION_PERMISSIONS)) {
			handler.sendEmptyMessageDelayed(102, 3000);
		}
	}


	@SuppressLint("HandlerLeak")
    private class FootStepHandler extends Handler {
		public FootStepHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 101 fetches the footstep city whose id is in arg1; 102 refreshes the location area.
			switch (msg.what) {
				case 101:
					AreaInfo footStepInfo = new AreaInfo();
					footStepInfo.isLocation = false;
					footStepInfo.cityId = msg.arg1;
					updateWeather(footStepInfo);
					break;
				case 102:
					AreaInfo locInfo = new AreaInfo();
					locInfo.isLocation = true;
					updateWeather(locInfo);
				default:
					break;
			}
		}
	}


	private static class InstanceHolder{
		private static final FootStepManager instance = new FootStepManager();
	}


	/**
	 * Spots give -1. Otherwise pCityId is used; when it is 0, a non-zero country falls back to
	 * mCityId, e.g. pCityId 0, country 1, mCityId 500 gives 500, and a zero country gives -1.
	 */
	private long getFootStepCityId(Weather weather) {
		//景点不添加脚印
		if(weather != null && weather.mDetail != null && weather.mDetail.isSpot == 1){
			return -1;
		}
		if (weather != null && weather.mDetail != null) {
			long result = weather.mDetail.pCityId;
			if ((weather.mDetail.country != 0) && result == 0) {
				result = weather.mDetail.mCityId;
			}else if(result == 0 && weather.mDetail.country == 0){
				return -1;
			}
			return result;
		} else {
			return -1;
		}
	}

	public FootStepManager() {
		gson = new Gson();
		activityLifePrefer = ActivityLifePrefer.getInstance();
		defaultPrefer = new DefaultPrefer();
		// Bound to the main looper, so handler messages and the updateWeather calls they make
		// start on the main thread.
		handler = new FootStepHandler(Looper.getMainLooper());
	}


}
