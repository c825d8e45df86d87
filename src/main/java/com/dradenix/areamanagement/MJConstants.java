/*
 * Declares an empty class with no fields or methods.
 */
package com.dradenix.areamanagement;

public class MJConstants {
}
