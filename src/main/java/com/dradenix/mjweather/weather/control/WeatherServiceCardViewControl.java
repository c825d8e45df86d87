/*
 * Service card controller that delegates its layout id, view setup, binding, visibility changes
 * and scroll reporting to a presenter created along with it. Each of these calls is skipped when
 * the presenter is null, but onDestroy calls the presenter directly.
 */
package com.dradenix.mjweather.weather.control;

import android.content.Context;
import android.view.View;

import com.dradenix.card.card.WeatherServiceCard;
import com.dradenix.card.presenter.WeatherServiceCardPresenter;

public class WeatherServiceCardViewControl extends MJWhetherViewControl<WeatherServiceCard> {

    private WeatherServiceCardPresenter presenter = new WeatherServiceCardPresenter();

    public WeatherServiceCardViewControl(Context context) {
        super(context);
    }


    @Override
    protected void onBindViewData(WeatherServiceCard data) {
        if(presenter != null){
            presenter.onBindViewData(data);
        }
    }

    @Override
    public void onViewPreloaded(View view) {

    }

    @Override
    protected int getResLayoutId() {
        // The layout id is -1 only when there is no presenter.
        return presenter != null? presenter.getLayoutId():-1;
    }

    @Override
    protected void onCreatedView(View view) {
        if(presenter != null){
            presenter.initView(view);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       presenter.onDestroy();
    }

    public void setCardVisible(boolean isCardVisible) {
        if(presenter != null){
            presenter.onVisibilityChanged(isCardVisible);
        }
    }

    /**
     * Forwards the visible adapter range, the first item's offset and the scrolling flag unchanged
     * to the presenter for event reporting.
     */
    public void setCardScroll(int currentFirst, int currentLast, int firstVisibleOffset, boolean isScrolling) {
        if(presenter != null){
            presenter.reportWeatherCardEvent(currentFirst,currentLast,firstVisibleOffset,isScrolling);
        }
    }
}
