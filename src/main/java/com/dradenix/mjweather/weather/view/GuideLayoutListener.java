/*
 * Waits for the condition help icon's first layout, then a second later decides whether to show
 * the weather-short guide over it. onGlobalLayout unregisters itself and posts one delayed
 * Runnable on the icon. That Runnable reads the fragments' views, the weather page's load state,
 * the guide preference and the main fragment's current tab at the moment it runs, not at layout
 * time. It shares state with the WeatherAndShortView: conditionHelpImage is the anchor, and
 * userGuidePrefence is created there on first need and kept. The guide shows only when every check
 * passes.
 */
package com.dradenix.mjweather.weather.view;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.TAB_TYPE;
import com.dradenix.mjweather.TabWeatherFragment;
import com.dradenix.mjweather.TableScreenFragment;
import com.dradenix.mjweather.weather.WeatherPageView;
import com.dradenix.novice.guide.GuideShowManager;
import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

/**
 * One-shot layout listener that, a second after layout, may show the weather-short guide pointing
 * at conditionHelpImage.
 */
class GuideLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    /**
     * The fragments and activity are read only inside the delayed Runnable; a null
     * tableScreenFragment counts as the table screen not being shown.
     */
    TabWeatherFragment tabWeatherFragment;
    TableScreenFragment tableScreenFragment;
    MJActivity activity;
    WeatherAndShortView weatherAndShortView;

    GuideLayoutListener(WeatherAndShortView weatherAndShortView, TabWeatherFragment tabWeatherFragment, TableScreenFragment tableScreenFragment, MJActivity activity) {
        this.weatherAndShortView = weatherAndShortView;
        this.tabWeatherFragment = tabWeatherFragment;
        this.tableScreenFragment = tableScreenFragment;
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // removeOnGlobalLayoutListener exists only from API 16, so older devices never show the
        // guide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Removed first so later layouts do not schedule the guide again.
            weatherAndShortView.conditionHelpImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // This is the only chance to show the guide from this listener: it is posted once,
            // with a 1000 ms delay, and any failed check below ends it for good.
            weatherAndShortView.conditionHelpImage.postDelayed(new Runnable() {

                @Override
                public void run() {
                    View tabWeatherView = tabWeatherFragment.getView();
                    View tableScreenView = null;
                    if (tableScreenFragment != null)
                        tableScreenView = tableScreenFragment.getView();
                    if (
                    // weather tab is displayed
                            tabWeatherView != null && (
                                    // table screen isn't visible
                                    tableScreenView == null || tableScreenView.getVisibility() != View.VISIBLE )
                    ) {
                        WeatherPageView weatherPageView = weatherAndShortView.getWeatherPageView();
                        if (
                        // the view component is already inflated
                                weatherPageView != null
                                        // and current city hasn't failed to load
                                        && !weatherPageView.isLoadFailed()) {
                            // Logs the main fragment's current tab before the preference and tab
                            // checks, whatever their outcome.
                            MJLogger.info("WeatherAndShortView", "" + weatherAndShortView.getMainFragment(activity).getCurrentTab());
                            // Created on the view rather than locally, so later checks reuse the
                            // same preference object.
                            if (weatherAndShortView.userGuidePrefence == null)
                                weatherAndShortView.userGuidePrefence = new UserGuidePrefence();
                            if (
                            // guide hasn't already shown
                                    !weatherAndShortView.userGuidePrefence.isWeatherCorrect()
                            ) {
                                // weather tab is active
                                if (weatherAndShortView.getMainFragment(activity).getCurrentTab() == TAB_TYPE.WEATHER_TAB) {
                                    // getLocationInWindow fills x at index 0 and y at index 1,
                                    // measured in the window, not on the screen.
                                    int[] location = new int[2];
                                    weatherAndShortView.conditionHelpImage.getLocationInWindow(location);
                                    // A zero coordinate is taken to mean the icon has not been
                                    // placed on screen yet, so the guide is skipped.
                                    if (location[0] != 0 && location[1] != 0) {
                                        // Target rectangle is the icon's window bounds shifted
                                        // right by 5dp.
                                        Rect rectTarget = new Rect(location[0] + DeviceTool.dpToPx(5.0F), location[1], location[0] + weatherAndShortView.conditionHelpImage.getWidth() + DeviceTool.dpToPx(5.0F), location[1] + weatherAndShortView.conditionHelpImage.getHeight());
                                        // Example: an icon at (100, 400) in the window, 48 by 48
                                        // px, with 5dp = 15 px at density 3, gives rectTarget
                                        // (115, 400, 163, 448); GuideShowManager receives window
                                        // coordinates.
                                        GuideShowManager.showWeatherShortGuide(rectTarget, activity);
                                    }
                                }
                            }
                        }
                    }
                }
            }, 1000);
        }
    }
}
