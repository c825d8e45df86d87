/*
 * An outer ring plus holes as flat coordinate arrays, type 5.
 */
package com.dradenix.pbf.decode.geojson;

import java.util.List;

public class PolygonGeometry extends Geometry {

  public float[] exteriorRing;

  public List<float[]> interiorRings;

  public PolygonGeometry() {
    super.type = 5;
  }
}
