/*
 * Declares an empty class with no fields or methods.
 */
package com.dradenix.sakura.entity;

public class SakCity {
}
