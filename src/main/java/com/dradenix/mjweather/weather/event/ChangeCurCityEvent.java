package com.dradenix.mjweather.weather.event;

/**
 * Change cur city
 *
 */

public class ChangeCurCityEvent {

    /**
     * Carries no data. Receivers learn only that the current city changed.
     */
    public ChangeCurCityEvent() {
    }
}
