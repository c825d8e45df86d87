/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.dradenix.mjweather.setting.event;

public class FixEmailEvent {
}
