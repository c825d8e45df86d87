/*
 * Serializable picture record: size, orientation, coordinates, capture time, address parts,
 * weather values, device, and a list of Label tags.
 */
package com.dradenix.http.snsforum.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class NewPictureResult implements Serializable {
    public int height;
    public int width;
    public String path;
    public int orientation;
    public double latitude;
    public double longitude;
    public int lbs_type;
    public String location;
    public long take_time;
    public String street;
    public String district;
    public String city;
    public String province;
    public String weather_desc;
    public String device;
    public long city_id;
    public int w_temperature;
    public String w_condition;
    public int w_aqi;
    public int w_icon;
    public int w_wind_level;
    public int picture_folder;
    public long correct_id;
    public String message;
    public int location_type;
    public String type;
    /**
     * Starts as an empty list rather than null, so callers can add labels without a null check.
     */
    public ArrayList<Label> tag_list = new ArrayList<>();
}
