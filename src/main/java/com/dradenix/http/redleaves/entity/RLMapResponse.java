/*
 * Response of RLMapRequest: which fields are filled depends on the requested type.
 */
package com.dradenix.http.redleaves.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Leaf map: the city centre, the spots as points, and the dyeing map pictures.
 */
public class RLMapResponse extends MJBaseRespRc {
    public double city_lat;
    public double city_lon;
    public List<MapPoint> attraction_list;
    public String maple_leaf_dye_pic;
    public String dynamic_maple_pic;

    /**
     * Its keys are camelCase, unlike the snake_case keys of the other leaf responses.
     */
    public static class MapPoint {
        public long attractionId;
        public String attractionName;
        public String attractionPicNum;
        public double lat;
        public double lon;
    }
}
