package com.dradenix.http.redleaves.entity;

import java.io.Serializable;

/**
 * One leaf spot. attraction_state 0 green, 1 turning, 2 red, 3 falling; sub_state 0 means
 * subscribed; distance is text such as "3.2km"; type is the row type of the list it is shown in.
 */
public class Spot implements Serializable {
    public long attraction_id;
    public String attraction_name;
    public String attraction_pic_num;
    public int attraction_state;
    public String best_date;
    public String distance;
    public String pic_url;
    public int sub_state = 1;
    public int type;
}
