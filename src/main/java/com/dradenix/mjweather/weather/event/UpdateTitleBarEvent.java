/*
 * Event carrying the area whose title bar should be updated.
 */
package com.dradenix.mjweather.weather.event;

import com.dradenix.common.area.AreaInfo;

public class UpdateTitleBarEvent {
    public AreaInfo areaInfo;

    public UpdateTitleBarEvent(AreaInfo areaInfo) {
        this.areaInfo = areaInfo;
    }
}
