/*
 * Describes one uploaded photo: its path and size, where and when it was taken, its labels and the
 * weather at that time. It does not extend MJBaseRespRc, so it carries its own code and msg
 * fields.
 */
package com.dradenix.http.snsforum.entity;

import java.util.ArrayList;

/**
 * One uploaded photo: the path the upload gave it and what is sent with it when it is published.
 */
public class UploadResult {
    public int code;
    public String msg;
    public String path;
    public int width;
    public int height;
    public double latitude;
    public double longitude;
    public String location;
    public int location_type;
    public int orientation;
    public boolean picture_folder;
    public String province;
    public String city;
    public String district;
    public String street;
    public String device;
    public long take_time;
    public ArrayList<Label> tag_list;
    public int w_aqi;
    public String w_condition;
    public int w_icon;
    public int w_temperature;
    public int w_wind_level;
    public String weather_desc;
}
