/*
 * Response entity for one topic: its ids and counts, whether it is praised, its text fields, an H5
 * URL, native content and a list of article pictures with their size and URL.
 */
package com.dradenix.http.idx.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class IndexTopicDetail extends MJBaseRespRc {

    public long id;

    public long creat_time;

    public int comment_count;

    public int praise_count;

    public boolean is_praised;

    public ArrayList<Picture> article_picture_list;

    class Picture {
        public int pucture_height;

        public int picture_width;

        public String picture_url;

    }

    public String title;

    public String title_alias;

    public String desc;

    public String h5_url;

    public String native_content;

}
