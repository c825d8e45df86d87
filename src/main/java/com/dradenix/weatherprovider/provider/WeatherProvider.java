/*
 * Keeps a process-wide in-memory map of Weather objects keyed by the area cache key, backed by
 * rows saved through WeatherDataManager. init must be called first: it stores the context, records
 * this process's pid and registers a main-thread observer on the weather collection URI. Reads
 * check the map and then load from storage under a lock. Writes go to storage and the map, or to
 * the map alone through cacheWeather. When another process changes a row, the observer reloads
 * that city into the map, so processes sharing the provider stay in step.
 */
package com.dradenix.weatherprovider.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class WeatherProvider {

    private static Context context;

    private static WeatherDataManager dataManager;

    private static ConcurrentHashMap<Integer, Weather> weatherCache = new ConcurrentHashMap<>();

    public static boolean forceUpdate = false;

    public static Context getContext() {
        return context;
    }

    /**
     * Set once in init and compared with the pid segment of change notices, so this process's own
     * writes are skipped.
     */
    private static int processPid;

    private static WeatherProvider instance = new WeatherProvider();

    private final Object lock = new Object();

    private WeatherProvider() {
    }

    public static WeatherProvider getInstance() {
        return instance;
    }

    public static void init(Context context, boolean isSupportRefresh) {
        // Updated on every call, while the rest of init runs only while no context has been set
        // yet.
        forceUpdate = isSupportRefresh;
        if (WeatherProvider.context != null) {
            return;
        }
        WeatherProvider.context = context;
        processPid = android.os.Process.myPid();
        dataManager = new WeatherDataManager(WeatherProvider.context);
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            ContentResolver contentResolver = getContext().getContentResolver();
            if (contentResolver != null) {
                // Registered with descendants, so notices on .../weather/<id>/<pid> paths sent by
                // WeatherDataProvider reach this observer on the main thread.
                contentResolver.registerContentObserver(WeatherDataProvider.getWeathersUri(getContext().getPackageName()), true, new WeatherContentObserver(handler));
            }
        } catch (Exception e) {
            MJLogger.e("WeatherProvider", e.getMessage());
        }
    }


    public boolean removeWeather(AreaInfo cityInfo) {
        if (cityInfo == null) {
            return false;
        }
        int cityId = cityInfo.getCacheKey();
        if (dataManager == null) {
            dataManager = new WeatherDataManager(context);
        }
        boolean isDeleteSuccess = dataManager.deleteWeather(cityId);
        if (isDeleteSuccess) {
            weatherCache.remove(cityId);
        }
        return isDeleteSuccess;
    }

    /**
     * Returns the position of the first forecast day whose date has today's year and day-of-year
     * in the weather's own time zone, or 0 when none does; for days dated yesterday, today and
     * tomorrow it gives 1.
     */
    public int getTodayForecastIndex(Weather weather) {
        TimeZone timeZone = weather.mDetail.getTimeZone();
        List<ForecastDayList.ForecastDay> forecastDays = weather.mDetail.mForecastDayList.mForecastDay;
        Calendar calenderNow = Calendar.getInstance(timeZone, Locale.getDefault());
        int nowDayOfYear = calenderNow.get(Calendar.DAY_OF_YEAR);
        int nowYear = calenderNow.get(Calendar.YEAR);
        int index = 0;
        for (int i = 0; i < forecastDays.size(); i++) {
            calenderNow.setTimeInMillis(forecastDays.get(i).mPredictDate);
            boolean isSameDay = (nowYear == calenderNow.get(Calendar.YEAR) && nowDayOfYear == calenderNow.get(Calendar.DAY_OF_YEAR));
            if (isSameDay) {
                index = i;
                break;
            }
        }
        return index;
    }


    public Weather getWeather(AreaInfo cityInfo) {
        if (cityInfo == null) {
            return null;
        }
        int cityId = cityInfo.getCacheKey();
        Weather weather = weatherCache.get(cityId);
        if (weather != null) {
            return weather;
        }

        // The second check under the lock stops two threads that both missed the map from loading
        // and deserializing the same row twice.
        synchronized (lock) {
            weather = weatherCache.get(cityId);
            if (weather != null) {
                return weather;
            }
            if (dataManager == null) {
                dataManager = new WeatherDataManager(context);
            }
            weather = dataManager.loadWeather(cityId);
            if (weather != null) {
                weatherCache.put(cityId, weather);
                return weather;
            }
            return null;
        }
    }


    public void putWeather(Weather weather) {
        // Keys by the weather's own city id rather than an AreaInfo cache key, and caches before
        // saving, so the map holds the object even if the save fails.
        weatherCache.put((int) weather.mDetail.mCityId, weather);
        dataManager.saveWeather(weather);
    }


    public boolean updateWeather(AreaInfo cityInfo, Weather weather) {
        if (cityInfo == null) {
            return false;
        }
        int cityId = cityInfo.getCacheKey();
        if (dataManager == null) {
            dataManager = new WeatherDataManager(context);
        }
        // Unlike putWeather, the map is updated only after storage reports a written row.
        boolean success = dataManager.saveWeatherForCity(cityId, weather);
        if (success) {
            weatherCache.put(cityId, weather);
        }
        return success;
    }

    public void cacheWeather(AreaInfo cityInfo, Weather weather) {
        if (cityInfo == null) {
            return;
        }
        int cityId = cityInfo.getCacheKey();
        weatherCache.put(cityId, weather);
    }

    public void markForceUpdate(AreaInfo cityInfo) {
        Weather weather = getWeather(cityInfo);
        if (weather != null) {
            // Flags the cached object in place, so later getWeather callers see the flag even
            // though nothing is saved to storage.
            weather.setForceUpdate(true);
        }
    }

    private static class WeatherContentObserver extends ContentObserver {

        WeatherContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            try {
                List<String> segmentList = uri.getPathSegments();
                // Notices without a pid segment, or sent from this process, are ignored.
                if (segmentList.size() > 2) {
                    int pid = Integer.parseInt(segmentList.get(2));
                    // only reload changes made by another process
                    if (pid != processPid) {
                        MJLogger.d("WeatherProvider", "onChange: current process pid " + processPid + ", weather update in process pid" + pid);
                    } else {
                        return;
                    }
                } else {
                    return;
                }

                int cityId;

                // The marker segment after the pid means the located city, stored under the
                // location cache key; otherwise cityId is -1 and, unless that equals the location
                // key, is read from segment 1, so .../weather/101/1234 reloads city 101.
                if (segmentList.size() > 3 && segmentList.get(3).equals(String.valueOf(93322))) {
                    cityId = AreaInfo.getCacheKey(-1, true);
                } else {
                    cityId = -1;
                }
                if (cityId <= 0 && cityId != AreaInfo.getCacheKey(-1, true)) {
                    cityId = Integer.parseInt(segmentList.get(1));
                }
                MJLogger.d("WeatherProvider", "onChange: update cityId " + cityId);
                Weather weather = dataManager.loadWeather(cityId);
                if (weather != null) {
                    weatherCache.put(cityId, weather);
                }
            } catch (Exception e) {
                MJLogger.e("WeatherProvider", e);
            }
        }
    }

}
