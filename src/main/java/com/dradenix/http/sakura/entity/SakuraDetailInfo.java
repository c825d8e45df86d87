/*
 * Holds a spot's detail answer as public fields named after the response keys.
 */
package com.dradenix.http.sakura.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * One spot: place, bloom dates (yyyyMMdd), state code and the user's subscription (is_sub 1;
 * sub_number is how many more spots may be subscribed).
 */
public class SakuraDetailInfo extends MJBaseRespRc {
    /**
     * A boxed Long here, while SakuraListContentInfo keeps spot_id as a String, so moving an id
     * between the two needs a conversion.
     */
    public Long spot_id;
    public int spot_type;
    public String spot_name;
    public String spot_pic_url;
    public double spot_lat;
    public double spot_lon;
    /**
     * Kept as raw code text; SakuraListContentInfo.getSpotState turns such a code into its display
     * name.
     */
    public String spot_state;
    public String blossom_date;
    public String best_date;
    public String blossom_fail_date;
    public String sakura_num;
    public List<String> spot_sakura_variety;
    public String spot_desc;
    public String spot_door_state;
    public String spot_open_time;
    public String spot_address;
    public String bus_line;
    public String drive_line;
    public int is_sub;
    public int sub_number;
}
