/*
 * Lists the air measures: the overall index and six pollutants.
 */
package com.dradenix.mjweather.aqi;

/**
 * 空气指数类型
 */
public enum AqiValueType {
    AQI, PM25, PM10, SO2, NO2, O3, CO
}
