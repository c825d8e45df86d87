/*
 * Holds a list of Banner records, each with image and web paths, type, title, size, position, and
 * topic and square fields.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;
import java.util.List;

public class TopicBanner extends MJBaseRespRc
{

    /**
     * Declared as List but initialized with an ArrayList, so it starts empty rather than null.
     */
    public List<Banner> banner_list = new ArrayList<>();


    public static class Banner
    {
        public long id;
        public String img_path;
        public String web_path;
        public int type;
        public String title;
        public int width;
        public int height;
        public int position;
        public long topic_id; //话题ID
        public long square_id; //话题圈id
        public String square_name; //话题圈名称
        public String square_color; //话题圈色号
        public String square_show_name; //话题圈标签
        public String square_show_name_color; //话题圈标签色值
        /**
         * A string, unlike the numeric size and position fields.
         */
        public String square_show_count;
    }

}
