/*
 * One page of pictures with a cursor and an int is_more flag; each RainbowPic holds full and
 * thumbnail sizes, position, city, times, author id, praise state and weather.
 */
package com.dradenix.http.snsforum.entity;

import androidx.annotation.Keep;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

@Keep
public class RainbowPicList extends MJBaseRespRc {

    public String page_cursor;

    /**
     * is_more is an int here, unlike the boolean has_more in the other list results.
     */
    public int is_more;

    public List<RainbowPic> picture_list;

    public static class RainbowPic {
        public long picture_id;
        //图片宽
        public int width;
        //图片高
        public int height;
        public long upload_time;
        //缩略图宽
        public int thumb_width;
        //缩略图高
        public int thumb_height;
        public double longitude;
        public double latitude;
        public String message;
        public String path;
        public int city_id;
        public String city_name;
        public long sns_id;
        public long praise_num;
        public boolean is_praise;
        public String location;
        public long take_time;

        public String weather;

    }

}
