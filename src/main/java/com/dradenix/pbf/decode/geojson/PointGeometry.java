/*
 * One position as a two-float array; the no-argument constructor only sets type code 1, leaving
 * coordinates null.
 */
package com.dradenix.pbf.decode.geojson;

public class PointGeometry extends Geometry {

  //lon,lat,lon,lat...
  public float[] coordinates;

  public PointGeometry(float x, float y) {
    this();
    this.coordinates = new float[2];
    coordinates[0] = x;
    coordinates[1] = y;
  }

  public PointGeometry() {
    super.type = 1;
  }
}
