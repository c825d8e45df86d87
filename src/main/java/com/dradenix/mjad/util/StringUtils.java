/*
 * Declares an empty public class with no fields or methods.
 */
package com.dradenix.mjad.util;

public class StringUtils {

}
