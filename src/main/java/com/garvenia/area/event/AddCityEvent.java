package com.garvenia.area.event;

import com.dradenix.common.area.AreaInfo;

/**
 * Event carrying the area chosen for adding; receivers read area directly.
 */
public class AddCityEvent {
    public final AreaInfo area;

    public AddCityEvent(int from, AreaInfo areaInfo, String keyWord) {
        this.area = areaInfo;
    }
}
