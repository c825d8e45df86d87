/*
 * Ranking page of city areas, holding ranked entries with sample pictures, the location's own
 * rank, and paging fields.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.List;

/**
 * 城区排行结果
 */
public class CityRankResult extends MJBaseRespRc {
    public String page_cursor;
    public int is_more;
    public List<CityRank> city_list;
    public LocationRank location_rank;

    public class LocationRank implements Serializable{
        /**
         * score is a String in both rank classes, so any numeric sorting or comparison must parse
         * it first.
         */
        public String score;
        public int rank;
        public String city_name;
        public long city_id;
    }

    public class CityRank implements Serializable {

        public long id;
        public int rank;
        public int browse_num;
        public String name;
        public String score;
        public List<Picture> picture_list;

        public int trend;
    }

    public class Picture implements Serializable {
        public long picture_id;
        public String url;
        public int width;
        public int height;
    }
}
