/*
 * Event carrying whether the avatar is enabled; defaults to false.
 */
package com.dradenix.mjweather.weather.event;

public class ChangeAvatarEvent {
    public boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
