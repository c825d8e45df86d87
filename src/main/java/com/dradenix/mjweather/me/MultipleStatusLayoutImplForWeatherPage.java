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
        // getStatusLayout() is always null here, so this call throws NullPointerException.
        getStatusLayout().hideLoading2();
    }
}
