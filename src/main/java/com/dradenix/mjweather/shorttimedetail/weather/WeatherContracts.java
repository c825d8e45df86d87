/*
 * Contracts between the short-weather presenter and view: the presenter side adds pull-down and
 * refresh actions to the map event callbacks, and the view side is what the presenter drives.
 */
package com.dradenix.mjweather.shorttimedetail.weather;

import android.content.Context;

import com.dradenix.http.sfc.forecast.ShortDataResp;
import com.dradenix.mjweather.shorttimedetail.model.EventModel;

public class WeatherContracts {
    public interface WeatherViewPresenter extends MapEventSubscriber {
        void onPullDownClick();

        /**
         * ShortWeatherView calls this when its countdown runs out and the pull-down is visible.
         */
        void refreshWeather();
    }

    public interface IWeatherView {
        Context getContext();

        /**
         * 显示 weather 数据
         *
         * @param data             数据
         * @param showRadarResult  是否在内容后附加提示信息
         * @param hasNewTemperture hasNewTemperture
         */
        void showWeatherData(ShortDataResp.RadarData data, boolean showRadarResult, boolean hasNewTemperture);

        /**
         * 显示天气更新结果
         *
         * @param error   错误码
         * @param errMsg  错误信息
         * @param hasData 是否已有数据
         */
        void showUpdateResult(int error, String errMsg, boolean hasData);

        /**
         * 添加天气数据回调接口。
         */
        void setWeatherViewPresenter(WeatherViewPresenter presenter);

        /**
         * ShortWeatherView implements this as a no-op.
         */
        void setRefreshEnabled(boolean enable);

        void setPullDownVisible(boolean isVisible);

        void showEvents(EventModel eventModel);

        /**
         * ShortWeatherView clears every pending countdown message here.
         */
        void stopCountdown();

        void startCountdown();

        void onResume();

        void onPause();
    }
}
