/*
 * Several polygons, each its own PolygonGeometry, tagged with type code 6.
 */
package com.dradenix.pbf.decode.geojson;

public class MultiPolygonGeometry extends Geometry {

  public PolygonGeometry[] polygons;

  public MultiPolygonGeometry() {
    super.type = 6;
  }
}
