/*
 * Event carrying the area chosen for a city change from a widget.
 */
package com.dradenix.mjweather.weather.event;

import com.dradenix.common.area.AreaInfo;

public class WidgetChangeCityEvent {
    public AreaInfo areaInfo;

    public WidgetChangeCityEvent(AreaInfo areaInfo) {
        this.areaInfo = areaInfo;
    }
}
