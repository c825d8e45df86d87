/*
 * One spot's texts, pictures, position and distance.
 */
package com.dradenix.http.redleaves.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * One spot: state is a digit 0-3, sub_state 0 means subscribed.
 */
public class RLDetailResponse extends MJBaseRespRc {
    public String attraction_name;
    public String attraction_desc;
    public String attraction_tree_info;
    public String attraction_traffic_info;
    public String best_date;
    /**
     * Distance comes as display text, not a number.
     */
    public String distance;
    public String pic_url;
    /**
     * State comes as a string, unlike the int state in LeafResult.
     */
    public String state;
    /**
     * Defaults to 1, so the spot counts as not subscribed unless the response says 0.
     */
    public int sub_state = 1;
    public double lat;
    public double lon;
    public List<ScenePic> attraction_pic_list;

    public static class ScenePic {
        public String attraction_pic_id;
        public String attraction_pic_url;
        public int width;
        public int height;
    }
}
