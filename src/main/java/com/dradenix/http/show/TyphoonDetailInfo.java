/*
 * One entry of TyphoonDetailList, Serializable so it can be kept or passed whole. Its WindCircle
 * list must stay Serializable for that to work.
 */
package com.dradenix.http.show;

import java.io.Serializable;
import java.util.List;

/**
 * One active typhoon as the detail card shows it: its number, name and position, what it does and
 * what to do, and the user's position beside it.
 */
public class TyphoonDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String typhoon_num;
    public String typhoon_name;
    public long update_time;
    public String typhoon_desc;
    public String typhoo_oper_desc;
    public double typhoon_latitude;
    public double typhoon_longitude;
    public double user_latitude;
    public double user_longitude;
    public List<WindCircle> wind_circle_list;
}
