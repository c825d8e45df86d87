/*
 * Empty generic base typed by an IMJView subtype; it declares no members.
 */
package com.dradenix.mjweather.weather.index;

import com.dradenix.mvpframe.IMJView;

public class BaseSubScribe<V extends IMJView> {
}
