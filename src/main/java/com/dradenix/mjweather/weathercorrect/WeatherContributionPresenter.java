/*
 * Presenter shell with an empty callback interface; its constructor hands MJPresenter a null
 * callback.
 */
package com.dradenix.mjweather.weathercorrect;

import com.dradenix.base.MJPresenter;

public class WeatherContributionPresenter extends MJPresenter<WeatherContributionPresenter.ContributionCallback> {
    protected WeatherContributionPresenter() {
        super(null);
    }

    public interface ContributionCallback extends ICallback {

    }
}
