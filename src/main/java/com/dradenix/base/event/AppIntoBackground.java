/*
 * Event object carrying whether the app has moved into background.
 */
package com.dradenix.base.event;

public class AppIntoBackground {
    public boolean inBackground;

    public AppIntoBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }
}
