/*
 * Declares an empty public class with no fields or methods.
 */
package com.dradenix.external;

public class Constant {
}
