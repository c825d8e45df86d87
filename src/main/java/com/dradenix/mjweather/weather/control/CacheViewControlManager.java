/*
 * Caches weather-card view controls per area so an area's page can reuse its card views instead of
 * rebuilding them. One singleton holds two maps guarded by a single static lock. cacheKeyIndex
 * maps an area's cache key to a cache index. viewControlMap maps that index to an inner map from
 * ControlType ordinal to control. An area must be registered with putCacheIndex before
 * getViewControl will cache anything for it. CreateViewRunnable fills the same maps ahead of time
 * with preloaded controls.
 */
package com.dradenix.mjweather.weather.control;

import android.content.Context;
import android.os.Build;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.card.card.WeatherServiceCard;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.weather.entity.ForecastDaysCard;
import com.dradenix.mjweather.weather.entity.IndexCard;
import com.dradenix.mjweather.weather.entity.MainWeatherCard;
import com.dradenix.mjweather.weather.entity.WeatherAdCard;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.viewcontrol.MJPreloadViewControl;

import java.util.List;

public class CacheViewControlManager {

    /**
     * The outer key is the cache index that cacheKeyIndex gives an area; the inner key is
     * ControlType.ordinal(), so each area holds at most one control per type.
     */
    private ArrayMap<Integer, ArrayMap<Integer, MJWhetherViewControl>> viewControlMap;
    private SparseIntArray cacheKeyIndex;
    private int voicePos = -1;
    /**
     * Static and shared with CreateViewRunnable, so every read and write of both maps goes through
     * this one monitor.
     */
    private static final Object lock = new Object();

    /**
     * Empties each area's inner map but keeps the outer entries, the cacheKeyIndex registrations
     * and voicePos; the next getViewControl for a registered area builds a control and stores it
     * in the kept map.
     */
    public void clearAll() {
        MJLogger.debug("CacheViewControlManager", "destroyViewControl() called");
        synchronized (lock) {
            if (viewControlMap != null && viewControlMap.size() > 0) {
                for (int i = 0; i < viewControlMap.size(); i++) {
                    ArrayMap<Integer, MJWhetherViewControl> arrayMap = viewControlMap.valueAt(i);
                    if (arrayMap != null && arrayMap.size() > 0) {
                        arrayMap.clear();
                    }
                }
            }
        }
    }

    public int getVoicePos() {
        return voicePos;
    }

    /**
     * Returns the cached control for this area and type, or builds one and caches it only if the
     * area is registered. Example: with the area's key registered to index 2 and no ForecastView
     * cached, a new WeatherForecastViewControl is stored at
     * viewControlMap[2][ForecastView.ordinal()], and the next call returns that same instance; an
     * unregistered area gets a new instance on every call.
     */
    public MJWhetherViewControl getViewControl(Context context, AreaInfo areaInfo, ControlType controlType) {
        synchronized (lock) {
            if (viewControlMap != null && cacheKeyIndex != null && areaInfo != null) {
                // A missing key reads as -1, so an unregistered area fails the index >= 0 check
                // and gets a fresh control.
                int index = cacheKeyIndex.get(areaInfo.getCacheKey(), -1);
                if (index >= 0) {
                    ArrayMap<Integer, MJWhetherViewControl> arrayMap = viewControlMap.get(index);
                    if (arrayMap != null) {
                        MJWhetherViewControl viewControl = arrayMap.get(controlType.ordinal());
                        if (viewControl != null) {
                            return viewControl;
                        }
                    }
                }
            }
        }

        // Construction runs outside the lock; the switch covers all six ControlType constants, so
        // viewControl is non-null after it.
        MJWhetherViewControl viewControl = null;
        switch (controlType) {
            case MiddleADView:
                viewControl = new WeatherMiddleAdViewControl(context);
                break;
            case BottomADView:
                viewControl = new WeatherBottomAdViewControl(context);
                break;
            case ForecastView:
                viewControl = new WeatherForecastViewControl(context);
                break;
            case IndexView:
                viewControl = new WeatherIndexViewControl(context);
                break;
            case ShortInfoView:
                viewControl = new WeatherShorterAndInfoViewControl(context);
                break;
            case WeatherServiceCard:
                viewControl = new WeatherServiceCardViewControl(context);
                break;
        }

        // The registration is read again because it can change while the lock was released; a
        // missing inner map is created and put back here.
        synchronized (lock) {
            if (viewControlMap != null && cacheKeyIndex != null && areaInfo != null) {
                int index = cacheKeyIndex.get(areaInfo.getCacheKey(), -1);
                if (index >= 0) {
                    ArrayMap<Integer, MJWhetherViewControl> arrayMap = viewControlMap.get(index);
                    if (arrayMap == null) {
                        arrayMap = new ArrayMap<>(8);
                    }
                    arrayMap.put(controlType.ordinal(), viewControl);
                    viewControlMap.put(index, arrayMap);
                }
            }
        }
        return viewControl;
    }

    /**
     * Drops the registration only while the key still maps to cacheIndex, so a caller holding an
     * old index leaves a newer mapping alone. Example: key mapped to 3, removeCacheIndex(area, 2)
     * keeps it and removeCacheIndex(area, 3) removes it. Controls cached under that index stay in
     * viewControlMap.
     */
    public void removeCacheIndex(AreaInfo areaInfo, int cacheIndex) {
        synchronized (lock) {
            if (cacheKeyIndex != null) {
                // SparseIntArray.get returns 0 for a missing key, so an unregistered area with
                // cacheIndex 0 passes; indexOfKey is then negative and nothing is removed.
                int index = cacheKeyIndex.get(areaInfo.getCacheKey());
                if (index == cacheIndex && index >= 0) {
                    index = cacheKeyIndex.indexOfKey(areaInfo.getCacheKey());
                    if (index >= 0 && index < cacheKeyIndex.size()) {
                        cacheKeyIndex.removeAt(index);
                    }
                }
            }
        }
    }

    public enum ControlType {
        BottomADView, ForecastView, IndexView, MiddleADView, ShortInfoView, WeatherServiceCard
    }

    public void setVoicePos(int position) {
        MJLogger.debug("evevo", "setVoicePos " + position);
        voicePos = position;
    }

    public void preload(Context context) {
    }

    /**
     * Preloads a full set of controls, calling preloadView on each, for up to the first five
     * areas. Each set is stored under the loop position i (0 to 4), so getViewControl finds it
     * only for an area whose cacheKeyIndex value equals that position. The manager field must be
     * set before run.
     */
    private class CreateViewRunnable implements Runnable {
        private Context context;
        CacheViewControlManager manager;

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            synchronized (lock) {
                List<AreaInfo> areaInfoList = MJAreaManager.getAllAreas();
                if (areaInfoList != null && !areaInfoList.isEmpty()) {
                    int initCount = Math.min(5, areaInfoList.size());
                    for (int i = 0; i < initCount; i++) {
                        ArrayMap arrayMap = new ArrayMap<>(9);

                        MJPreloadViewControl<MainWeatherCard> shortInfoView = new WeatherShorterAndInfoViewControl(context);
                        shortInfoView.preloadView();
                        arrayMap.put(ControlType.ShortInfoView.ordinal(), shortInfoView);

                        MJPreloadViewControl<WeatherAdCard> bottomAdView = new WeatherBottomAdViewControl(context);
                        bottomAdView.preloadView();
                        arrayMap.put(ControlType.BottomADView.ordinal(), bottomAdView);

                        MJPreloadViewControl<ForecastDaysCard> forecastView = new WeatherForecastViewControl(context);
                        forecastView.preloadView();
                        arrayMap.put(ControlType.ForecastView.ordinal(), forecastView);

                        // On API 25 and later with brand nubia no IndexView is preloaded;
                        // getViewControl builds one on first request.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && "nubia".equalsIgnoreCase(Build.BRAND)) {
                            //do nothing when nubia.
                        } else {
                            MJPreloadViewControl<IndexCard> indexView = new WeatherIndexViewControl(context);
                            indexView.preloadView();
                            arrayMap.put(ControlType.IndexView.ordinal(), indexView);
                        }

                        MJPreloadViewControl<WeatherAdCard> middleAdView = new WeatherMiddleAdViewControl(context);
                        middleAdView.preloadView();
                        arrayMap.put(ControlType.MiddleADView.ordinal(), middleAdView);

                        MJPreloadViewControl<WeatherServiceCard> weatherServiceCardCard = new WeatherServiceCardViewControl(context);
                        weatherServiceCardCard.preloadView();
                        arrayMap.put(ControlType.WeatherServiceCard.ordinal(), weatherServiceCardCard);

                        manager.viewControlMap.put(i, arrayMap);
                    }
                }
            }
        }
    }

    private CacheViewControlManager() {
        synchronized (lock) {
            viewControlMap = new ArrayMap<>(7);
            cacheKeyIndex = new SparseIntArray(9);
        }
    }

    /**
     * Leaves the key mapped to cacheIndex, replacing any earlier value. Because get returns 0 for
     * a missing key, the check also passes for a new area; indexOfKey is then negative and only
     * the put has an effect.
     */
    public void putCacheIndex(AreaInfo areaInfo, int cacheIndex) {
        synchronized (lock) {
            if (cacheKeyIndex != null) {
                if (cacheKeyIndex.get(areaInfo.getCacheKey()) >= 0) {
                    int index = cacheKeyIndex.indexOfKey(areaInfo.getCacheKey());
                    if (index >= 0 && index < cacheKeyIndex.size()) {
                        cacheKeyIndex.removeAt(index);
                    }
                }
                cacheKeyIndex.put(areaInfo.getCacheKey(), cacheIndex);
            }
        }
    }

    public static CacheViewControlManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The JVM initializes this holder on the first getInstance call, creating the single instance
     * lazily without explicit locking.
     */
    private static class InstanceHolder {
        private static final CacheViewControlManager instance = new CacheViewControlManager();
    }
}
