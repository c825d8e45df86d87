/*
 * One decoded feature: its tag values by key name, plus its geometry.
 */
package com.dradenix.pbf.decode.geojson;

import java.util.HashMap;
import java.util.Map;

public class Feature {

  //必须存储 : Map<String, Object>, 因为属性有可能是不同类型的(start,end)
  public Map<String, Object> properties = new HashMap<>();

  public Geometry geometry;

}
