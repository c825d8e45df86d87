/*
 * Empty class with no fields or methods.
 */
package com.dradenix.mjweather.feed.utils;

public class UiUtils {
}
