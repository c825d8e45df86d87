/*
 * Eager singleton that relays two events to every registered left-screen icon: onLeftIconShow
 * makes each one visible, and onCardDateUpdate marks each one selected. Icons add and remove
 * themselves from their own lifecycle callbacks.
 */
package com.dradenix.mjweather.weather.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the weather page's left-screen icons when to show and when the left screen's cards have
 * new data. Icons are registered only while their page is resumed.
 */
public final class NegtiveIconPresenter {

    public static final NegtiveIconPresenter INSTANCE = new NegtiveIconPresenter();

    private final List<WeatherNegativeScreenIcon> icons = new ArrayList<>();

    private NegtiveIconPresenter() {
    }

    void register(WeatherNegativeScreenIcon icon) {
        // A second resume of the same icon adds no duplicate.
        if (!icons.contains(icon)) {
            icons.add(icon);
        }
    }

    void unregister(WeatherNegativeScreenIcon icon) {
        icons.remove(icon);
    }

    public void onLeftIconShow() {
        // Loops over a copy, so an icon that unregisters during the loop cannot break the
        // iteration.
        for (WeatherNegativeScreenIcon icon : new ArrayList<>(icons)) {
            icon.showIcon();
        }
    }

    public void onCardDateUpdate() {
        for (WeatherNegativeScreenIcon icon : new ArrayList<>(icons)) {
            icon.markUpdated();
        }
    }
}
