/*
 * Declares an empty type with no fields or methods.
 */
package com.dradenix.pbf.decode.mvt.entity;

public class Geometry {
}
