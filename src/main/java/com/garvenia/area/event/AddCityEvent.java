package com.garvenia.area.event;

import com.dradenix.common.area.AreaInfo;

/**
 * Event carrying the area chosen for adding; receivers read areaInfo directly.
 */
public class AddCityEvent {
    public final AreaInfo areaInfo;

    public AddCityEvent(int from, AreaInfo areaInfo, String keyWord) {
        this.areaInfo = areaInfo;
    }
}
