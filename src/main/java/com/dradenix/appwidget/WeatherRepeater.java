/*
 * Supplies the widget with the current area's weather from the weather provider. Each read also
 * starts a background refresh when that data is older than the user's update interval. Refresh
 * attempts are throttled by a retry window kept in AWPrefer. Each attempt grows the window by five
 * minutes, up to two hours, and fresh data resets it to five minutes.
 */
package com.dradenix.appwidget;

import android.os.Looper;

import com.dradenix.appwidget.core.AWPrefer;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import java.util.List;

/**
 * 天气信息提供者
 * 
 * */
public class WeatherRepeater
{
    /** 更新窗口的初始值及每次增加的时长，5分钟 */
    private final static int UPDATE_INTERVAL_SPAN = 300000;
    /**
     * 获取指定地区的天气
     */
    private Weather fetchWeather(AreaInfo tempArea){
        MJLogger.d("getCurrAreaInfo", "" + tempArea);

        return WeatherProvider.getInstance().getWeather(tempArea);

    }
    /**
     * 天气数据过期时，更新当前地区天气
     *
     * @param weather 当前地区的天气
     */
    private void updateWeatherIfStale(Weather weather)
    {
        final AreaInfo currAreaInfo = MJAreaManager.getCurrentArea();
        if (weather != null && currAreaInfo != null) {
            long updateTime = weather.mLocalUpdatetime;
            long now = System.currentTimeMillis();
            // May be fractional; 1.5 becomes 5,400,000 ms in the staleness test below, and an age
            // exactly equal to that still counts as fresh.
            float interval = new ProcessPrefer().getUpdateInterval();
            AWPrefer awPrefer = new AWPrefer(AppDelegate.getAppContext());
            // 更新间隔以小时为单位
            if ((now - updateTime) > (long) (interval * 3600000)) {
                long lastTryTime = awPrefer.getLastTryUpdateTime();
                long window = awPrefer.getUpdateWindowTime();
                if ((now - lastTryTime) < window) {
                    // 还没到更新窗口
                    return;
                }
                // Recorded before the update starts, so a failed update still waits out the
                // window.
                awPrefer.setLastTryUpdateTime(now);
                window += UPDATE_INTERVAL_SPAN;
                // Window grows by 300,000 ms per attempt, e.g. 300,000 becomes 600,000; from
                // 6,900,000 on it stays at the 7,200,000 ms cap.
                awPrefer.setUpdateWindowTime(window >= 7200 * 1000 ? 7200 * 1000 : window);
                // Ensures the calling thread has a Looper before WeatherUpdater runs;
                // Looper.prepare throws if one already exists, hence the check.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                WeatherUpdater wu = new WeatherUpdater();
                wu.updateWeatherWithType(currAreaInfo, null, WeatherUpdater.UPDATE_TYPE.WIDGET_AUTO);
            } else {
                // Fresh data resets the window, so the next stale period retries after five
                // minutes.
                awPrefer.setUpdateWindowTime(UPDATE_INTERVAL_SPAN);
            }
        }
    }
    
    /**
     * 获取当前地区的天气
     */
    public Weather getCurrentWeather()
    {
        // Returns the weather as first fetched, even when stale; any refresh started below does
        // not change this return value.
        Weather weatherInfo = fetchWeather(MJAreaManager.getCurrentArea());
        updateWeatherIfStale(weatherInfo);
        return weatherInfo;
    }
    

    /***
     * 拿到所有地区的数量
     */
    public int getAreaCount(){
        List<AreaInfo> areaLists = MJAreaManager.getAllAreas();
        // A null list counts as zero areas.
        return null == areaLists ? 0 : areaLists.size();
    }

}
