/*
 * Declares an empty helper class with no fields or methods.
 */
package com.dradenix.mjsnowmodule.helper;

public class CommonHelper {
}
