/*
 * Holds one decoded feature: integer tags, a geometry type code defaulting to 0, and points.
 */
package com.dradenix.pbf.decode.mvt.entity;

import java.util.ArrayList;
import java.util.List;

public class Feature {
    public int[] tags;
    public int type = 0;
    public List<LonLat> points;

    public Feature() {
        new ArrayList<>();
        points = new ArrayList<>();
    }

}
