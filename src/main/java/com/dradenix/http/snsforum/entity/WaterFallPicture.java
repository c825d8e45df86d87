/*
 * Serializable waterfall picture with its path, size, location, create_time, like count, whether
 * the user liked it, and distance.
 */
package com.dradenix.http.snsforum.entity;

import java.io.Serializable;

/**
 * One picture of a waterfall list: its place, its time and its likes.
 */
public class WaterFallPicture implements Serializable {
    public long id;
    public String path;
    public int width;
    public int height;
    public String location;
    public long create_time;
    /** 1: taken that day, 2: taken earlier. */
    public int time_type;
    public int praise_num;
    public boolean is_praise;
    public double distance;
}
