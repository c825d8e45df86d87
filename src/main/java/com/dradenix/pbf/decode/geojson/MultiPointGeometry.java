/*
 * Several points, each its own PointGeometry, tagged with type code 2.
 */
package com.dradenix.pbf.decode.geojson;

public class MultiPointGeometry extends Geometry {

  public PointGeometry[] points;

  public MultiPointGeometry() {
    super.type = 2;
  }
}
