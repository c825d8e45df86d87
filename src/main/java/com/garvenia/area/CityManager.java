/*
 * Holds the hot-city list for the city picker in a single lazily created instance. The constructor
 * loads the list at once. requestHotCitys fetches the list from the network at most about once a
 * day per language. handleHotCityResponse rebuilds the list with the location entry first and then
 * up to 20 hot cities, and saves it as JSON in a cache file named after the language. loadCityList
 * reads that file back and falls back to the local database when the cache is short or the
 * language is HK. Every getter returns the same cityList object, which is cleared and refilled in
 * place, so holders of the list see each rebuild.
 */
package com.garvenia.area;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.areamanagement.db.LocalCityDBHelper;
import com.dradenix.areamanagement.entity.CityItemRecord;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.ugc.HotCityListRequest;
import com.dradenix.http.ugc.bean.HotCityListResp;
import com.dradenix.preferences.SettingPrefer;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CityManager {
	/**
	 * The language enum name is appended to this path, so each language has its own cache file.
	 * The path is built when the class initialises, so the app context must exist by then.
	 */
	private static final String hotCityCachePath = AppDelegate.getAppContext().getCacheDir().toString() + "/city/hot_citys";
	private static final String hotSceneCachePath = AppDelegate.getAppContext().getCacheDir().toString() + "/city/hot_scene";
	/**
	 * Returned directly by getCityList, loadCityList and readCacheCitys and mutated in place,
	 * never replaced.
	 */
	private List<CityItemRecord> cityList = new ArrayList<>();
	private List<CityItemRecord> cachedCityList = new ArrayList<>();
	private final Context context;
	private LocalCityDBHelper dbHelper;
	private final Gson gson;
	private final SettingCenter settingCenter;
	private final SettingPrefer settingPrefer;
	/**
	 * Enum name of the language the list was last loaded for. It is compared with the current
	 * setting to detect a language switch.
	 */
	private String languageName;

	/**
	 * Runs once through SingletonInstance and reads the database and cache file on whichever
	 * thread first calls getInstance.
	 */
	private CityManager() {
		context = AppDelegate.getAppContext();
		dbHelper = new LocalCityDBHelper(context);
		gson = new GsonBuilder().enableComplexMapKeySerialization().create();
		settingCenter = SettingCenter.getInstance();
		settingPrefer = SettingPrefer.getInstance();
		languageName = settingCenter.getLanguage().name();
		reloadCitys();
	}

	/**
	 * Called right after cityList.clear(), so the location entry lands at index 0. cityID stays at
	 * the record's default unless cached location weather has a detail.
	 */
	private void addLocationCity() {
		CityItemRecord locationItem = new CityItemRecord();
		AreaInfo loc = new AreaInfo();
		loc.isLocation = true;
		Weather weather = WeatherProvider.getInstance().getWeather(loc);
		if (weather != null) {
			Detail detail = weather.mDetail;
			if (detail != null) {
				locationItem.cityID = (int) (detail.mCityId);
			}
		}
		locationItem.cityName = getLocationCityName();
		locationItem.isLocation = true;
		cityList.add(locationItem);
	}

	/**
	 * Maps the server's group source code to a type: 0 location, 1 user-added, 2 search, anything
	 * else UNKNOWN.
	 */
	private CityItemRecord.CITY_TYPE toCityType(int source) {
		switch (source) {
			case 0:
				return CityItemRecord.CITY_TYPE.LOCATION_CITY;
			case 1:
				return CityItemRecord.CITY_TYPE.USER_ADD_CITY;
			case 2:
				return CityItemRecord.CITY_TYPE.SEARCH_CITY;
			default:
				break;
		}
		return CityItemRecord.CITY_TYPE.UNKNOWN;
	}

	/**
	 * Falls back to the localized "location" string unless a location area exists and its cached
	 * weather carries a detail.
	 */
	private String getLocationCityName() {
		AreaInfo area = MJAreaManager.getLocationArea();
		String locationCityName = context.getString(R.string.location);
		if (area != null) {
			AreaInfo loc = new AreaInfo();
			loc.isLocation = true;
			Weather weather = WeatherProvider.getInstance().getWeather(loc);
			if (weather != null && weather.mDetail != null) {
				locationCityName = weather.mDetail.cityBriefName;
			}
		}
		return locationCityName;
	}

	public static CityManager getInstance() {
		return SingletonInstance.instance;
	}

	/**
	 * Accepts the response only if it has at least three groups, the first three have non-null
	 * lists, and those lists hold 14 or more items together. For example, 5+5+4 is accepted, while
	 * 5+5+3 is ignored and leaves the old list and timestamp untouched.
	 */
	private void handleHotCityResponse(HotCityListResp resp, ELanguage language) {
		if (resp != null) {
			List<HotCityListResp.HotCityList> hot_city_list = resp.hot_city_list;
			if (hot_city_list != null && hot_city_list.size() >= 3 && resp.hot_city_list.get(0).hot_city_data_list != null && resp.hot_city_list.get(1).hot_city_data_list != null && resp.hot_city_list.get(2).hot_city_data_list != null && (resp.hot_city_list.get(0).hot_city_data_list.size() + resp.hot_city_list.get(1).hot_city_data_list.size()
					+ resp.hot_city_list.get(2).hot_city_data_list.size()) >= 14) {
				// Stamped on acceptance; requestHotCitys skips the network while less than a day
				// has passed since this time.
				settingPrefer.setCityTime(System.currentTimeMillis());
				cityList.clear();
				addLocationCity();
				Iterator<HotCityListResp.HotCityList> it = resp.hot_city_list.iterator();
				HotCityListResp.HotCityList hotCityList;
				while (it.hasNext()) {
					HotCityListResp.HotCityList entry = it.next();
					if (!(entry == null || (hotCityList = entry) == null || entry.hot_city_data_list == null || hotCityList.hot_city_data_list.isEmpty())) {
						for (HotCityListResp.HotCityItem hotCityItem : hotCityList.hot_city_data_list) {
							// The cap of 21 includes the location entry. Once it is reached, each
							// later group breaks on its first item.
							if (cityList.size() >= 21) {
								break;
							} else if (!(hotCityItem == null || hotCityItem.city_id <= 0 || TextUtils.isEmpty(hotCityItem.city_name))) {
								CityItemRecord record = new CityItemRecord(hotCityItem, toCityType(hotCityList.hot_city_source));
								cityList.add(record);
							}
						}
					}
				}
				// Saved under the language captured when the request started, which can differ
				// from languageName by now.
				saveCitysToFile(cityList, language);
			}
		}
	}

	/**
	 * Only an IllegalStateException from the write is caught and logged; the in-memory list is
	 * kept either way.
	 */
	private void saveCitysToFile(List<CityItemRecord> list, ELanguage language) {
		String data = gson.toJson(list);
		MJLogger.debug("CityManager", "saveCitys: " + data);
		try {
			FileTool.writeTextToFile(hotCityCachePath + language.name(), data, false);
		} catch (IllegalStateException e) {
			MJLogger.e("CityManager", e);
		}
	}

	private void reloadCitys() {
		loadCityList();
	}

	/**
	 * Called on request failure. When the requested language differs from languageName, it adopts
	 * that language and reloads the list for it from cache or database.
	 */
	private void updateLanguageState(ELanguage language) {
		boolean isLanguageChanged = false;
		if (!languageName.equals(language.name())) {
			languageName = language.name();
			isLanguageChanged = true;
			reloadCitys();
		}

		long timeDelay = System.currentTimeMillis() - settingPrefer.getCityTime();
		if (!languageName.equals(ELanguage.HK.name()) && !isLanguageChanged && timeDelay < 86400000 && timeDelay > 0) {
			return;
		}
	}

	public List<CityItemRecord> getCityList() {
		return cityList;
	}

	/**
	 * For HK the list always comes from the database. Otherwise the cache file is tried first, and
	 * fewer than 5 entries (location entry included) triggers the database fallback, e.g. an
	 * unreadable file yields 0 entries.
	 */
	public List<CityItemRecord> loadCityList() {
		if (languageName.equals(ELanguage.HK.name())) {
			cityList.clear();
			addLocationCity();
			cityList.addAll(dbHelper.getHotCities());
			return cityList;
		}
		readCacheCitys();
		if (cityList.size() < 5) {
			cityList.clear();
			addLocationCity();
			cityList.addAll(dbHelper.getHotCities());
		}
		return cityList;
	}

	public List<CityItemRecord> getCachedCityList() {
		return cachedCityList;
	}

	/**
	 * The list is cleared before parsing, so any exception while reading or parsing leaves it
	 * empty, and loadCityList then falls back to the database.
	 */
	public List<CityItemRecord> readCacheCitys() {
		StringBuilder builder = FileTool.readFileToString(hotCityCachePath + languageName, "UTF-8");
		cityList.clear();
		try {
			String citysJson = builder.toString();
			MJLogger.debug("CityManager", "readCacheCitys: " + citysJson);
			List<CityItemRecord> list = gson.fromJson(citysJson, new TypeToken<List<CityItemRecord>>() {
			}.getType());
			cityList.addAll(list);
			Iterator<CityItemRecord> it = cityList.iterator();
			while (true) {
				if (!it.hasNext()) {
					break;
				}
				CityItemRecord record = it.next();
				// The first record with an id of 0 or less is taken as the location entry. Its id
				// is refreshed from current location weather, and the scan stops there.
				if (record.cityID <= 0) {
					record.isLocation = true;
					AreaInfo areaInfo = new AreaInfo();
					areaInfo.isLocation = true;
					Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
					if (weather != null) {
						Detail detail = weather.mDetail;
						if (detail != null) {
							record.cityID = (int) detail.mCityId;
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			MJLogger.error("CityManager", "readCacheCitys: " + e.getMessage());
		}
		return cityList;
	}

	/**
	 * Skips the network for HK and when the language is unchanged and the last accepted fetch is
	 * between 0 and 86,400,000 ms (24 h) ago. For example, 23 h ago is 82,800,000 and is skipped.
	 * A non-positive gap forces a request.
	 */
	public void requestHotCitys() {
		ELanguage language = settingCenter.getLanguage();
		boolean isLanguageChanged = false;
		if (!languageName.equals(language.name())) {
			languageName = language.name();
			isLanguageChanged = true;
			reloadCitys();
		}

		long timeDelay = System.currentTimeMillis() - settingPrefer.getCityTime();
		if (languageName.equals(ELanguage.HK.name()) || (!isLanguageChanged && timeDelay < 86400000 && timeDelay > 0)) {
			return;
		}

		// The callback runs later; language is captured so the result is filed under the language
		// it was requested for.
		new HotCityListRequest().execute(new MJHttpCallback<HotCityListResp>() {
			@Override
			protected void onSuccess(HotCityListResp value) {
				CityManager.this.handleHotCityResponse(value, language);
			}

			@Override
			protected void onResultFailure(IResult result) {
				CityManager.this.updateLanguageState(language);
			}

			@Override
			protected void onFailed(MJException e) {
				CityManager.this.updateLanguageState(language);
			}
		});
	}

	private static class SingletonInstance {
		private static final CityManager instance = new CityManager();

		private SingletonInstance() {
		}
	}
}
