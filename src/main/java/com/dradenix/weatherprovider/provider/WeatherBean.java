/*
 * Declares an empty class with no fields or methods.
 */
package com.dradenix.weatherprovider.provider;

public class WeatherBean {
}
