/*
 * Exposes which LabelWindow slot a label occupies.
 */
package com.dradenix.mjweather.weather.window;

public interface ILabel {
    LabelWindow.LABEL_POSITION getPosition();

}
