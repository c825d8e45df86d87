/*
 * Declares no members; implementing it adds no methods.
 */
package com.dradenix.mjweather.weather.window;

public interface IWindowEvent {

}
