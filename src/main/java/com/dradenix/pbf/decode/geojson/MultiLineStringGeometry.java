/*
 * Several lines, each its own LineStringGeometry, tagged with type code 4.
 */
package com.dradenix.pbf.decode.geojson;

public class MultiLineStringGeometry extends Geometry {

  public LineStringGeometry[] lineStrings;

  public MultiLineStringGeometry() {
    super.type = 4;
  }
}
