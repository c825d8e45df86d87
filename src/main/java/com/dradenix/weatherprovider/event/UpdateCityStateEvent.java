/*
 * Pairs an area with its CITY_STATE as a plain event object whose public fields are set once by
 * the constructor and printed by toString.
 */
package com.dradenix.weatherprovider.event;

import com.dradenix.common.area.AreaInfo;

public class UpdateCityStateEvent {

    public AreaInfo areaInfo;

    public CITY_STATE cityState;

    public UpdateCityStateEvent(AreaInfo cityInfo, CITY_STATE cityState) {
        this.areaInfo = cityInfo;
        this.cityState = cityState;
    }

    @Override
    public String toString() {
        return "UpdateCityStateEvent cityInfo:" + areaInfo + ",  CITY_STATE:" + cityState;
    }
}
