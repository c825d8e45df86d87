/*
 * One entry of the typhoon live feed: the author's nick, tag, face, text, creation time, pictures,
 * a video link and a titled link.
 */
package com.dradenix.http.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TyphoonLiveCard implements Serializable {

    public String nick;
    public String tag_name;        //标签名字
    public String face;
    public String content;
    public long create_time;
    public ArrayList<LiveImage> image_list;
    public String video_url;
    public String url;
    public String url_title;

}
