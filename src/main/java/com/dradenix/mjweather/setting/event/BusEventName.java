/*
 * Empty interface with no constants or methods declared.
 */
package com.dradenix.mjweather.setting.event;

public interface BusEventName {
}
