package com.dradenix.mjweather.me;

/**
 * Built with a null layout, so the inherited methods do nothing.
 */
public class MultipleStatusLayoutImplForWeatherPage extends MultipleStatusLayoutImpl {

    protected MultipleStatusLayoutImplForWeatherPage() {
        super(null);
    }

    @Override
    public void hideLoadingView() {
        // getStatusLayout() is null when built with a null layout, so nothing is done then.
        if (getStatusLayout() != null) {
            getStatusLayout().hideLoadingView();
        }
    }
}
