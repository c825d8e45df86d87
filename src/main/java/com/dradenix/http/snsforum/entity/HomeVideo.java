/*
 * Serializable video entry with a feed id, video and picture urls, width, height and a time
 * string.
 */
package com.dradenix.http.snsforum.entity;

import java.io.Serializable;

public class HomeVideo implements Serializable{
    public String title;
    public long feed_id;
    public String video_url;
    public String pic_url;
    public int width;
    public int height;
    public String time;
}
