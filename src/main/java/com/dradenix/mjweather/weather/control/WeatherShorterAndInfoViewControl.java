/*
 * Binds a MainWeatherCard to a WeatherAndShortView list item and passes scroll, alpha, visibility,
 * ad and share requests on to that view. The view reference is set by createPreloadView, or by
 * onViewPreloaded or onCreatedView while it is still null. Every forwarding method does nothing
 * while the reference is null. A flag records whether the list offset is at or above the top, and
 * the top icon banner is refreshed only when the offset returns there. Item height is page height
 * minus bottom height, and it is cached so that updateLayoutParams sets new params only when that
 * difference changes.
 */
package com.dradenix.mjweather.weather.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weather.WeatherSizeHelper;
import com.dradenix.mjweather.weather.entity.MainWeatherCard;
import com.dradenix.mjweather.weather.view.WeatherAndShortView;

public class WeatherShorterAndInfoViewControl extends MJWhetherViewControl<MainWeatherCard> {
    private WeatherAndShortView weatherView;
    /**
     * Starts true, so an initial onScrollChanged(0) triggers no refresh. A refresh needs a
     * positive offset first.
     */
    private boolean atTop = true;
    private int viewHeight;

    WeatherShorterAndInfoViewControl(Context context) {
        super(context);
    }

    public void onScrollChanged(int t) {
        boolean oAtTop = atTop;
        // Any offset at or below zero counts as top, e.g. -5 from overscroll. Only the change from
        // a positive offset to the top refreshes the banner. Leaving the top does nothing.
        atTop = t <= 0;
        if (oAtTop != atTop) {
            if (atTop) {
                refreshTop();
            }
        }
    }

    public int[] getScrollRange() {
        if (weatherView != null) {
            return weatherView.getScrollRange();
        }
        // With no view yet, callers get a two-element array of zeros rather than null.
        return new int[2];
    }

    public int getTwoDaysHeight() {
        return weatherView != null ? weatherView.getTwoDaysHeight() : 0;
    }

    @Override
    public void onBindViewData(MainWeatherCard data) {
        if (weatherView != null) {
            weatherView.updateAreaData(data.mAreaInfo, data.mDetail);
        }
    }

    public void clearData() {
        if (weatherView != null) {
            weatherView.updateAllAds();
        }
    }

    public void setAlpha(float alpha) {
        if (weatherView != null) {
            weatherView.setAlpha(alpha);
        }
    }

    public void setCardAlpha(float alpha) {
        if (weatherView != null) {
            weatherView.setCardAlpha(alpha);
        }
    }

    public void setWindowAlpha(float alpha) {
        if (weatherView != null) {
            weatherView.setWindowAlpha(alpha);
        }
    }


    public void onHide() {
        if (weatherView != null) {
            weatherView.refreshAds();
        }
    }

    public void onShow() {
        if (weatherView != null)
            weatherView.updateTopIconBanner();

    }

    @Override
    public void destroyShareBitmap() {
        super.destroyShareBitmap();
        if (weatherView != null) {
            weatherView.clearDrawingCache();
        }
    }

    @Override
    protected View createPreloadView(Context context) {
        WeatherAndShortView tmp = new WeatherAndShortView(context);
        // Height is the page height minus the bottom strip. It is cached in viewHeight so that updateLayoutParams can skip
        // assigning params of the same height.
        viewHeight = WeatherSizeHelper.getPageHeight() - WeatherSizeHelper.getBottomHeight();
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        tmp.setLayoutParams(params);
        weatherView = tmp;
        return tmp;
    }

    @Override
    public void onViewPreloaded(View v) {
        // Adopts the given view only when none is held, so a view made by createPreloadView is
        // kept.
        if (null == weatherView && v != null && v instanceof WeatherAndShortView) {
            weatherView = (WeatherAndShortView) v;
        }
    }

    @Override
    protected void onCreatedView(View v) {
        if (null == weatherView && v != null && v instanceof WeatherAndShortView) {
            weatherView = (WeatherAndShortView) v;
        }
    }

    @Override
    protected ViewGroup.LayoutParams onGenerateLayoutParams(View v) {
        // This also updates viewHeight, so a later updateLayoutParams compares against the height
        // used here.
        viewHeight = WeatherSizeHelper.getPageHeight() - WeatherSizeHelper.getBottomHeight();
        return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
    }

    @Override
    public void collectShareBitmaps(final ShareBitmapsListener listener) {
        // A null listener gets no callback. With no view, the listener still gets a callback with
        // null so the caller is not left waiting.
        if(listener == null){
            return;
        }
        if(weatherView != null){
            weatherView.shareAvatarSnapshot(listener);
        }else{
            listener.onBitmapsReady(null);
        }
    }

    /**
     * Example: page 1920 and bottom 120 give 1800, and params are left alone while that holds. If
     * bottom becomes 150, 1770 differs, so new params are set and cached.
     */
    public void updateLayoutParams() {
        if (weatherView != null) {
            int currentHeight = WeatherSizeHelper.getPageHeight()
                    - WeatherSizeHelper.getBottomHeight();
            if (viewHeight != currentHeight) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, currentHeight);
                weatherView.setLayoutParams(params);
                viewHeight = currentHeight;
            }
        }

    }

    public void refreshTop() {
        // Unlike onShow, this also requires atTop, so the banner is not refreshed while the list
        // is scrolled down.
        if (weatherView != null && atTop) {
            weatherView.updateTopIconBanner();
        }
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.layout_item_weather_and_short;
    }
}
