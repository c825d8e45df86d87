/*
 * The city section and two Spot lists: attractions for the spots in and around the city, ranks for
 * the top spots.
 */
package com.dradenix.http.redleaves.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * 红叶首页 of a city: its leaf state (0-3) and best viewing time, the spots in and around it,
 * and the country's top spots.
 */
public class LeafResult extends MJBaseRespRc {
    public CityinfoBean cityinfo;
    public List<Spot> attractions;
    public List<Spot> ranks;

    public static class CityinfoBean {
        public String city_name;
        public String best_date;
        /**
         * The city's leaf state as an int.
         */
        public int city_attraction_state;
    }
}
