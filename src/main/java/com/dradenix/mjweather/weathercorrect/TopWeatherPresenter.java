/*
 * Thin presenter over TopWeatherCallBack that holds no state of its own: each public method
 * forwards straight to the callback kept by MJPresenter. bindWeather takes the area first and the
 * weather second, then passes them in the callback's reversed order.
 */
package com.dradenix.mjweather.weathercorrect;

import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.weatherprovider.data.Weather;

public class TopWeatherPresenter extends MJPresenter<TopWeatherCallBack> {
    public TopWeatherPresenter(TopWeatherCallBack callBack) {
        super(callBack);
    }

    public void setAdVisible(boolean visible) {
        callback.setAdVisible(visible);
    }

    public boolean isAdVisibleOnScreen(int totalTitleBarHeight) {
        return callback.isAdVisibleOnScreen(totalTitleBarHeight);
    }

    public void updateAdVisibility(int totalTitleBarHeight) {
        callback.updateAdVisibility(totalTitleBarHeight);
    }

    public void bindWeather(AreaInfo areaInfo, Weather mWeather) {
        callback.bindWeather(mWeather, areaInfo);
    }

    public void loadAd(){
        callback.loadAd();
    }
}
