/*
 * A plain carrier for the weather page whose three fields are public, mutable and kept exactly as
 * passed, null included.
 */
package com.dradenix.push.event;

/**
 * The daily weather push opened: the weather page shows its title and text in a dialog.
 */
public class EveryDayWeatherEvent {
    public String title;
    public String describe;
    public String page;

    public EveryDayWeatherEvent(String title, String describe, String page) {
        this.title = title;
        this.describe = describe;
        this.page = page;
    }
}
