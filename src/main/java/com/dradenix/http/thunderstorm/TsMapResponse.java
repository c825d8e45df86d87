/*
 * Nested GridPointList pairs a level with coordinate_list, the vertices of one block as Coordinate
 * lat and lon pairs; a block needs at least three vertices to enclose an area.
 */
package com.dradenix.http.thunderstorm;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Answer of the thunderstorm map request: the rain blocks around the user, each a polygon with its
 * strength level, and a sentence on the showers.
 */
public class TsMapResponse extends MJBaseRespRc {
    public String shower_desc;
    public List<GridPointList> grid_point_list;

    public static class GridPointList {
        public int level;
        public List<Coordinate> coordinate_list;
    }

    public static class Coordinate {
        public double lat;
        public double lon;
    }
}
