/*
 * Event holding the new keep-running value, posted by WeatherCardPreference.setKeepRunning.
 */
package com.dradenix.card.event;

public class RunSettingEvent {
    public final boolean enabled;

    public RunSettingEvent(boolean pEnabled) {
        enabled = pEnabled;
    }
}
