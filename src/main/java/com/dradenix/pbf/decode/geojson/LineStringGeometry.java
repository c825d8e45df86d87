/*
 * One line as flat coordinate pairs, tagged with type code 3.
 */
package com.dradenix.pbf.decode.geojson;

public class LineStringGeometry extends Geometry {

  //lon,lat,lon,lat...
  public float[] coordinates;

  public LineStringGeometry() {
    super.type = 3;
  }

}
