/*
 * Holds one AQI preview record in public fields and exposes them through
 * AqiPreviewHelper.IAqiInfo. Each interface method returns its field as-is, so datas is returned
 * by reference as the recent-point list and aqiLevelDesc serves as the level description.
 */
package com.dradenix.mjweather.aqi.entity;

import com.dradenix.mjweather.aqi.AqiPreviewHelper;

import java.io.Serializable;
import java.util.List;

public class AqiPreviewInfo implements Serializable, AqiPreviewHelper.IAqiInfo {
    public int aqiLevel;
    public String aqiLevelDesc;
    public List<AqiPreviewHelper.AqiPoint> datas;
    public String location;
    public String objectName;
    public int value;

    @Override
    public int aqiLevel() {
        return this.aqiLevel;
    }

    @Override
    public List<AqiPreviewHelper.AqiPoint> lastAqiInfo() {
        return this.datas;
    }

    @Override
    public String levelDesc() {
        return this.aqiLevelDesc;
    }

    @Override
    public String location() {
        return this.location;
    }

    @Override
    public String objectName() {
        return this.objectName;
    }

    @Override
    public int value() {
        return this.value;
    }
}
