/*
 * Collects the converted features of one tile layer, in order.
 */
package com.dradenix.pbf.decode.geojson;

import java.util.ArrayList;
import java.util.List;

public class GeoJson {
  public List<Feature> features = new ArrayList<>();
}
