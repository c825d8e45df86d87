/*
 * Declares an empty class with no members.
 */
package com.dradenix.mjweather.share;

public class ShareUtil {
}
