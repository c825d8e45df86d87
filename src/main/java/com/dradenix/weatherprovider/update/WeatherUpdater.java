/*
 * Refreshes weather for one area, either on a worker thread with callbacks or synchronously with a
 * returned Result. A static map keyed by the area's cache key records which areas are being
 * refreshed, so a second request for the same area joins the first one's listener list instead of
 * starting a new fetch. The async path needs a Looper on the calling thread: it builds an
 * UpdateHandler there, arms a three-minute timeout, runs the updater on an IO pool thread, and
 * then posts a success or failure message back to the handler. The handler fans the outcome out to
 * the listeners and posts a city-state event on EventBus, plus an external broadcast for final
 * states.
 */
package com.dradenix.weatherprovider.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.external.broadcast.ExternalBroadcastManager;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.preferences.ActivityLifePrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.event.CITY_STATE;
import com.dradenix.weatherprovider.event.UpdateCityStateEvent;
import com.dradenix.weatherprovider.listener.LocationUpdateListener;
import com.dradenix.weatherprovider.listener.LocationUpdateManager;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class WeatherUpdater {

    /**
     * Shared by all instances and guarded by the WeatherUpdater.class lock; an entry exists only
     * while a refresh for that cache key is in flight, and removeUpdateCity deletes it.
     */
    private static final ConcurrentHashMap<Integer, List<WeatherUpdateListener>> updateListenersByCity = new ConcurrentHashMap<>();
    private static AtomicBoolean running = new AtomicBoolean(false);

    private ProcessPrefer processPrefer = new ProcessPrefer();
    /**
     * When true, each early-out and failed update adds one to the stored weather-update fail
     * counter; when false, the counter is left alone.
     */
    private boolean countRequests;
    /**
     * Bound to the Looper of the thread that called updateWeatherWithType; stays null for
     * instances used only synchronously, so the completion and location messages are skipped.
     */
    private UpdateHandler handler;
    /**
     * The same list object stored in updateListenersByCity, so listeners that join later are
     * notified when this instance's handler fires.
     */
    private List<WeatherUpdateListener> listeners;
    private Weather weather;
    /**
     * Written by the worker thread and by UpdateListener callbacks, then read on the handler
     * thread when the finish message arrives.
     */
    private Result result;
    private AreaInfo area;

    public WeatherUpdater() {
        this(false);
    }

    public WeatherUpdater(boolean count) {
        countRequests = count;
    }

    /**
     * Both branches give 5 * 60 * 1000 = 300000 ms, so location and fixed cities use the same
     * five-minute freshness window.
     */
    private long getUpdateInterval(AreaInfo area) {
        return area != null && area.isLocation ? 5 * 60 * 1000L : 5 * 60 * 1000L;
    }

    /**
     * The UpdateListener passed in is how the updater reports back, filling in weather and result
     * on this instance.
     */
    private Updater createUpdater(AreaInfo area, int type) {
        return area.isLocation ? new LocationUpdater(new UpdateListener(), area, type)
                : new NormalUpdater(new UpdateListener(), area, type);
    }

    /**
     * A null area counts as fresh so that nothing is fetched; a missing cached weather or one
     * flagged for forced update counts as stale.
     */
    private boolean isUpToDate(AreaInfo area) {
        if (area == null) {
            return true;
        }
        Weather weather = WeatherProvider.getInstance().getWeather(area);
        long now = System.currentTimeMillis();
        if (weather == null || weather.isForceUpdate()) {
            return false;
        }
        // A local update time later than now (for example after a clock change) skips this block,
        // so the area is treated as stale and refetched. Example: now 1000000 and stored 800000
        // gives a diff of 200000, which is under 300000, so the cache is reused.
        if (now >= weather.mLocalUpdatetime) {
            long diff = now - weather.mLocalUpdatetime;

            if (diff < getUpdateInterval(area)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With isApplicationInBackground true, the UI event is posted only while the app is in the
     * foreground; with false, it is posted every time.
     */
    private void postCityState(AreaInfo area, CITY_STATE cityState, boolean isApplicationInBackground) {

        if(isApplicationInBackground){
            if (!ActivityLifePrefer.getInstance().isAppBackground()) {
                EventBus.getDefault().post(new UpdateCityStateEvent(area, cityState));
            }
        }else{
            EventBus.getDefault().post(new UpdateCityStateEvent(area, cityState));
        }

        // Intermediate states stop here; every other state, including NO_NET and all failures,
        // also goes out as an external broadcast below.
        if (cityState == CITY_STATE.RETRY
                || cityState == CITY_STATE.UPDATE
                || cityState == CITY_STATE.NORMAL
                ) {
            return;
        }
        {
            System.out.println("external update cityId = " + area.cityId + ",cityName = " + area.cityName + ",state = " + cityState.name());
            // SUCCESS sends the single-weather update broadcast, and every other final state sends
            // the all-failed broadcast.
            if (cityState == CITY_STATE.SUCCESS) {
                ExternalBroadcastManager.sendUpdateWeatherBroadcast();
            } else {
                ExternalBroadcastManager.sendUpdateAllWeatherFailedBroadcast();
            }
        }
    }

    /**
     * Ends the in-flight marker for this area so the next request starts a fresh fetch, and
     * cancels the pending timeout so it cannot fire after a normal finish.
     */
    private void removeUpdateCity(AreaInfo area) {
        if (area == null) {
            return;
        }
        int key = area.getCacheKey();
        synchronized (WeatherUpdater.class) {
            updateListenersByCity.remove(key);
            if (handler != null) {
                handler.removeMessages(UpdateHandler.MSG_TIMEOUT);
            }
        }
        MJLogger.debug("WeatherUpdater", "removeUpdateCity");
    }

    /**
     * Runs on the worker thread and hands the outcome to the Looper thread; success or failure is
     * read from result as the updater callbacks left it.
     */
    private void notifyUpdateFinished() {
        if (handler == null) {
            return;
        }

        if (result.isSuccess()) {
            handler.sendMessage(handler.obtainMessage(UpdateHandler.MSG_UPDATE_SUCCESS));
        } else {
            handler.sendMessage(handler.obtainMessage(UpdateHandler.MSG_UPDATE_FAIL));
        }
    }

    private void incrementFailCount() {
        if (countRequests) {
            ProcessPrefer processPrefer = new ProcessPrefer();
            processPrefer.setWeatherUpdateFailTime(processPrefer.getWeatherUpdateFailTime() + 1);
            return;
        }
    }

    /**
     * Uses the area from the last update call, so a listener can only be removed from the list for
     * the area this instance most recently worked on.
     */
    public void removeListener(WeatherUpdateListener listener) {
        if (listener == null || area == null) {
            return;
        }
        synchronized (WeatherUpdater.class) {

            List<WeatherUpdateListener> listeners = updateListenersByCity.get(area.getCacheKey());
            if (listeners != null) {
                listeners.remove(listener);
            }
        }

    }

    public void updateWeather(AreaInfo area, WeatherUpdateListener listener) {
        updateWeatherWithType(area, listener, UPDATE_TYPE.OTHER);
    }

    /**
     * The checks run in a fixed order: null area, then an invalid city id, then network, then
     * Looper, then join-or-skip. Only requests that pass all of them arm a timeout and start a
     * fetch.
     */
    public void updateWeatherWithType(AreaInfo area, WeatherUpdateListener listener, UPDATE_TYPE type) {
        // A null area fails at once with code 11 and posts no city state.
        if (area == null) {
            if (listener != null) {
                Result result = new Result();
                result.code = 11;
                listener.onUpdateFailed(area, result);
            }
            return;
        }

        this.area = area;

        // A non-location area with cityId -1 cannot be fetched; in forceUpdate mode the listener
        // is still told (code 11) before the exception is thrown.
        if (!area.isLocation && area.cityId == -1) {
            incrementFailCount();
            if (listener != null) {
                Result result = new Result();
                result.code = 11;
                listener.onUpdateFailed(area, result);
            }
            if (WeatherProvider.forceUpdate) {
                throw new IllegalArgumentException("can not update weather when cityid is -1");
            }
            return;
        }
        // With no network the request fails with code 12 and posts NO_NET, before any listener is
        // registered in the shared map.
        if (!DeviceTool.isNetworkAvailable()) {
            incrementFailCount();
            if (listener != null) {
                Result result = new Result();
                result.code = 12;
                listener.onUpdateFailed(area, result);
            }
            postCityState(area, CITY_STATE.NO_NET,false);
            return;
        }

        int updateType = type == null ? UPDATE_TYPE.OTHER.getType() : type.getType();
        // Checked before registering in the shared map, so a thread without a Looper throws and
        // leaves no stale in-flight entry.
        if (Looper.myLooper() == null) {
            throw new RuntimeException("Current Thread Looper is null!");
        }

        synchronized (WeatherUpdater.class) {
            // An existing entry means another request is already fetching this area; the new
            // listener is appended and will be called when that fetch finishes.
            List<WeatherUpdateListener> listeners = updateListenersByCity.get(area.getCacheKey());
            if (listeners != null) {
                MJLogger.info("WeatherUpdater", "updateWeather already in update " + area);
                if (listener != null) {
                    listeners.add(listener);
                }
                return;
            }
            // WEATHER_TAB requests skip the freshness check and always fetch; others with weather
            // younger than five minutes get code 3 and a NORMAL state, but only when a listener
            // was passed.
            if ((type != UPDATE_TYPE.WEATHER_TAB) && isUpToDate(area)) {
                MJLogger.info("WeatherUpdater", "updateWeather not need to update " + area);
                if (listener != null) {
                    Result result = new Result();
                    result.code = 3;
                    postCityState(area, CITY_STATE.NORMAL,false);
                    listener.onUpdateFailed(area, result);
                }
                return;
            }
            // The list is registered while still holding the lock, so concurrent callers for the
            // same key see it and join instead of starting a second fetch.
            listeners = new ArrayList<>();
            this.listeners = listeners;
            if (listener != null) {
                listeners.add(listener);
            }
            updateListenersByCity.put(area.getCacheKey(), listeners);
        }

        // Created only after registration; the timeout message is sent with a delay of 3 * 60 *
        // 1000 = 180000 ms.
        handler = new UpdateHandler(Looper.myLooper());
        Message timeoutMsg = handler.obtainMessage(UpdateHandler.MSG_TIMEOUT);
        handler.sendMessageDelayed(timeoutMsg, UpdateHandler.TIMEOUT);
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Starts at 999 so an updater that reports nothing through UpdateListener is
                    // still handled; onWeatherUpdated sets it to 0 and onUpdateFailed replaces it.
                    result = new Result();
                    result.code = 999;
                    MJLogger.info("WeatherUpdater", "handleMessage: send UpdateCityStateEvent UPDATE " + area + "");
                    postCityState(area, CITY_STATE.UPDATE,false);
                    Updater updater = createUpdater(area, updateType);
                    updater.update();
                } catch (Exception e) {
                    MJLogger.error("WeatherUpdater", "handleMessage: send UpdateCityStateEvent FAIL " + area + "", e);
                    e.printStackTrace();
                    postCityState(area, CITY_STATE.FAIL,false);
                }finally {
                    removeUpdateCity(area);
                    notifyUpdateFinished();
                }
            }
        }, ThreadType.IO_THREAD, ThreadPriority.REAL_TIME);
    }

    /**
     * On the sync updating
     *
     * @param area 访问网络使用的 Area
     * @param type update source
     * @return result
     */
    public Result updateWeatherSync(AreaInfo area, UPDATE_TYPE type) {
        if (area == null) {
            Result result = new Result();
            result.code = 11;
            return result;
        }

        // Unlike the async path, this version neither registers in updateListenersByCity nor arms
        // a timeout, so it can run alongside an async fetch of the same area.
        this.area = area;

        if (!area.isLocation && area.cityId == -1) {
            incrementFailCount();
            Result result = new Result();
            result.code = 11;
            if (WeatherProvider.forceUpdate) {
                throw new IllegalArgumentException("can not update weather when cityid is -1");
            }
            return result;
        }
        if (!DeviceTool.isNetworkAvailable()) {
            incrementFailCount();
            Result result = new Result();
            result.code = 12;
            // Passing true here keeps the NO_NET event off the UI bus while the app is in the
            // background; the external broadcast is still sent.
            postCityState(area, CITY_STATE.NO_NET,true);
            return result;
        }

        int updateType = type == null ? UPDATE_TYPE.OTHER.getType() : type.getType();

        synchronized (WeatherUpdater.class) {
            // The same five-minute and WEATHER_TAB rule as the async path, returning code 3 to the
            // caller.
            if ((type != UPDATE_TYPE.WEATHER_TAB) && isUpToDate(area)) {
                MJLogger.info("WeatherUpdater", "updateWeather not need to update " + area);
                Result result = new Result();
                result.code = 3;
                postCityState(area, CITY_STATE.NORMAL,false);
                return result;
            }
        }

        try {
            result = new Result();
            result.code = 999;
            MJLogger.info("WeatherUpdater", "handleMessage: send UpdateCityStateEvent UPDATE " + area);
            postCityState(area, CITY_STATE.UPDATE,false);
            Updater updater = createUpdater(area, updateType);
            // Blocks the calling thread until the updater returns; its callbacks fill in the
            // result field returned below.
            updater.update();
        } catch (Exception e) {
            MJLogger.error("WeatherUpdater", "handleMessage: send UpdateCityStateEvent FAIL " + area, e);
            postCityState(area, CITY_STATE.FAIL,false);
        }

        // Returns the shared field, so a concurrent async call on the same instance could replace
        // it.
        return result;
    }

    /**
     * Passed to every Updater; its callbacks run on whatever thread the updater uses and write
     * this instance's fields for the handler to read.
     */
    public class UpdateListener implements WeatherUpdateListener {

        @Override
        public void onWeatherUpdated(AreaInfo area, Weather weather) {
            //记录定位信息
            LocationUpdateListener currentUpdateListener = LocationUpdateManager.getInstance().getListener();
            AreaInfo currentArea = MJAreaManager.getCurrentArea();
            // For a located result, the detail's city id, name and street are copied into the
            // stored location area with a fresh timestamp, and it is also saved as the current
            // area when the current area is a location one.
            if (area != null && area.isLocation && weather != null && weather.isLocation() && weather.mDetail != null) {

                AreaInfo locationArea = MJAreaManager.getLocationArea();
                if (locationArea != null && locationArea.isLocation) {
                    Detail detail = weather.mDetail;
                    locationArea.cityId = (int) detail.mCityId;
                    locationArea.cityName = detail.mCityName;
                    locationArea.streetName = detail.mStreetName;
                    locationArea.timestamp = String.valueOf(System.currentTimeMillis());
                    MJAreaManager.updateArea(locationArea);
                    if (currentArea != null && currentArea.isLocation) {
                        MJAreaManager.saveCurrentArea(locationArea);
                    }
                }
            }

            // The condition reduces to the current area being a location area, so the location
            // listener is called for any updated area whenever the current area is a location
            // area.
            if (currentUpdateListener != null &&
                    (area != null && area.isLocation && (currentArea != null && currentArea.isLocation)
                            || (currentArea != null && currentArea.isLocation)) ) {
                currentUpdateListener.onWeatherUpdate(area, weather);
            }

            // A successful update resets the stored fail counter to zero, whatever countRequests
            // says.
            processPrefer.setWeatherUpdateFailTime(0);
            result.code = 0;
            WeatherUpdater.this.weather = weather;
        }

        /**
         * Relays the located position to the Looper thread; listeners get it there, before the
         * weather result.
         */
        @Override
        public void onLocationUpdated(AreaInfo area, MJLocation location) {
            if (handler == null) {
                return;
            }
            // 定位成功
            Message msg = handler.obtainMessage(UpdateHandler.MSG_GET_LOCATION_SUCCESS);
            msg.obj = location;
            handler.sendMessage(msg);
        }

        /**
         * Keeps the updater's failure Result so the handler's code switch can map it to a specific
         * city state.
         */
        @Override
        public void onUpdateFailed(AreaInfo area, Result result) {
            incrementFailCount();
            WeatherUpdater.this.result = result;
        }
    }

    /**
     * Each constant carries a number from 1 to 9 that is passed to the updater as the update type;
     * a null type falls back to OTHER (5).
     */
    public enum UPDATE_TYPE {
        BACKGROUND(1),
        START_APP(2),
        CHANGE_CITY(3),
        WEATHER_TAB(4),
        OTHER(5),
        WIDGET_AUTO(6),
        WIDGET_CLICK(7),
        WEATHER_TAB_OUT(8),
        /**
         * 外部请求，非城市列表刷新
         */
        EXTERNAL_NOT_CITYLIST(9);

        private int type;

        UPDATE_TYPE(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Inner class, so it reads the outer instance's listeners, area, weather and result on the
     * Looper thread that created it.
     */
    class UpdateHandler extends Handler {

        public static final int MSG_UPDATE_SUCCESS = 1;
        public static final int MSG_UPDATE_FAIL = 2;
        public static final int MSG_GET_LOCATION_SUCCESS = 3;
        public static final int MSG_TIMEOUT = 4;

        /**
         * 3 * 60 * 1000 = 180000 ms; if the worker has not finished by then, MSG_TIMEOUT fails all
         * listeners with code 16.
         */
        public static final int TIMEOUT = 3 * 60 * 1000;

        public UpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_GET_LOCATION_SUCCESS:
                    MJLocation location = (MJLocation) msg.obj;
                    if (listeners != null) {
                        for (WeatherUpdateListener listener : listeners) {
                            listener.onLocationUpdated(area, location);
                        }
                    }
                    MJLogger.info("WeatherUpdater", "handleMessage: send UpdateCityStateEvent LOCATED info:"+area+", location:"+location);
                    break;
                // Each listener is called once and the list is cleared; the same object was the
                // map value, but its entry is already removed by then.
                case MSG_UPDATE_SUCCESS:
                    if (listeners != null) {
                        for (WeatherUpdateListener listener : listeners) {
                            listener.onWeatherUpdated(area, weather);
                        }
                        listeners.clear();
                    }
                    MJLogger.info("WeatherUpdater", "handleMessage: send UpdateCityStateEvent SUCCESS " + area + "");
                    postCityState(area, CITY_STATE.SUCCESS,false);
                    break;
                case MSG_UPDATE_FAIL:
                    if (listeners != null) {
                        for (WeatherUpdateListener listener : listeners) {
                            listener.onUpdateFailed(area, result);
                        }
                        listeners.clear();
                    }
                    MJLogger.info("WeatherUpdater", "handleMessage: send UpdateCityStateEvent FAIL " + area + "");
                    // map the failure code to the posted city state
                    switch (result.code) {
                        case 2:
                            postCityState(area, CITY_STATE.LOCATION_FAIL,false);
                            break;
                        case 12:
                            postCityState(area, CITY_STATE.NO_NET,false);
                            break;
                        case 14:
                            postCityState(area, CITY_STATE.LOCATION_CLOSE,false);
                            break;
                        case 7:
                            postCityState(area, CITY_STATE.PERMISSION_FAIL,false);
                            break;
                        case 15:
                            postCityState(area, CITY_STATE.SERVER_ERROR,false);
                            break;
                        case 17:
                            postCityState(area, CITY_STATE.SERVER_NO_DATA,false);
                            break;
                        case 16:
                            postCityState(area, CITY_STATE.TIME_OUT,false);
                            break;
                        default:
                            postCityState(area, CITY_STATE.FAIL,false);
                            break;
                    }
                    break;
                // The timeout frees the area for a new request and clears the listeners, so a
                // finish message that arrives later finds an empty list and only posts a city
                // state.
                case MSG_TIMEOUT:
                    removeUpdateCity(area);
                    Result result = new Result();
                    result.code = 16;
                    if (listeners != null) {
                        for (WeatherUpdateListener listener : listeners) {
                            listener.onUpdateFailed(area, result);
                        }
                        listeners.clear();
                    }
                    MJLogger.info("WeatherUpdater", "handleMessage: TIMEOUT " + area + "");
                    break;
            }
        }
    }
}
