/*
 * ImageView that sits in NegtiveIconPresenter's list while its lifecycle owner is resumed, and so
 * receives showIcon and markUpdated from it.
 */
package com.dradenix.mjweather.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * The icon on the weather page that leads to the left screen: it shows when the page asks for it
 * and is marked (selected state) once the left screen's cards have new data.
 */
public class WeatherNegativeScreenIcon extends ImageView implements LifecycleObserver {

    public WeatherNegativeScreenIcon(Context context) {
        super(context);
    }

    public WeatherNegativeScreenIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs only once the icon is added as an observer of a Lifecycle; pause removes it again, so a
     * paused page gets no calls.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        NegtiveIconPresenter.INSTANCE.register(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        NegtiveIconPresenter.INSTANCE.unregister(this);
    }

    void showIcon() {
        // Nothing in this class hides the icon again.
        setVisibility(View.VISIBLE);
    }

    /**
     * Nothing in this class clears the selected state again.
     */
    void markUpdated() {
        setSelected(true);
    }
}
