package com.dradenix.http.redleaves.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * 红叶首页 of a city: its leaf state (0-3) and best viewing time.
 */
public class LeafResult extends MJBaseRespRc {
    public CityinfoBean cityinfo;

    public static class CityinfoBean {
        public String city_name;
        public String best_date;
        public int city_attraction_state;
    }
}
