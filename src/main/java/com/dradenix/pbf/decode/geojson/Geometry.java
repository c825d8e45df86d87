/*
 * Base for decoded shapes; each subclass constructor sets type from 1 to 6.
 */
package com.dradenix.pbf.decode.geojson;

public abstract class Geometry {

  public byte type;
}
