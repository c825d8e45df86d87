/*
 * Holds the snow map answer; the reader checks type to know whether grid_list or city_list is
 * filled, and both lists reuse one latitude–longitude class.
 */
package com.dradenix.http.snow.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Snow map: type 0 carries grid cells (polygons), any other type city markers.
 */
public class SnowDetailResp extends MJBaseRespRc {
    public int type;
    public String snow_level;
    public String snow_desc;
    /**
     * Each grid cell lists its polygon's corners in coordinate_list and has one level for the
     * whole cell.
     */
    public List<GridList> grid_list;
    public List<CityList> city_list;

    public static class GridList {
        public int level;
        public List<CoordinateList> coordinate_list;

        public static class CoordinateList {
            public double lat;
            public double lon;
        }
    }

    public static class CityList {
        public int level;
        /**
         * A city marker is a single point, typed as GridList.CoordinateList so that both shapes
         * share one coordinate class.
         */
        public GridList.CoordinateList coordinate;
    }
}
