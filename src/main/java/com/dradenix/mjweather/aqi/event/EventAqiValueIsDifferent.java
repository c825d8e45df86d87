/*
 * Bus signal with no data: the detail page's AQI differed from the weather data's value.
 */
package com.dradenix.mjweather.aqi.event;

public class EventAqiValueIsDifferent {
}
