/*
 * Event class built with a background-ad show flag; it keeps no fields.
 */
package com.dradenix.mjad.background.event;

/**
 * Description :背景广告的开关状态，是背景广告广告联动中心
 */

public class WeatherBgAdSwitchEvent {

    public WeatherBgAdSwitchEvent(boolean showBgAd) {
    }
}
