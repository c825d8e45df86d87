/*
 * Callback that lets the avatar list turn scrolling on or off.
 */
package com.dradenix.mjweather.assshop.weather.listener;

public interface WeatherAvatarListViewListener {
	void setScrollEnable(boolean enable);
}
