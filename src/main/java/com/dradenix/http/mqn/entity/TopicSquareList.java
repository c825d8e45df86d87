/*
 * Holds a page_cursor and two lists, hot_list and topic_list, of SquareTopic records, each with
 * author, text, counters as strings, flags, rank data, an Img list and ImageInfo and AtInfo lists.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.http.ugc.bean.AtInfo;
import com.dradenix.http.ugc.bean.ImageInfo;
import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class TopicSquareList extends MJBaseRespRc {

    public String page_cursor;
    public ArrayList<SquareTopic> hot_list = new ArrayList<>();
    public ArrayList<SquareTopic> topic_list = new ArrayList<>();


    /**
     * SquareTopic and Img are non-static inner classes, so each instance needs an enclosing
     * TopicSquareList; this Img is a separate type from TopicList.Img.
     */
    public class SquareTopic {
        public long id;
        public String sns_id;
        public String face;
        public int sex;
        public String nick;
        public String content;
        public String name;

        public String comment_count;
        public String praise_count;
        public long create_time;

        public boolean is_new;
        public boolean is_praise;
        public boolean is_hot;
        public boolean is_cream;
        public boolean is_moderator;

        public int rank_type;
        public String rank_name;
        public String rank_icon;

        public String mInput;

        public ArrayList<Img> img_list = new ArrayList<>();
        public ArrayList<ImageInfo> mImageList = new ArrayList<>();
        /**
         * No initializer, so it stays null until assigned, unlike the two image lists above.
         */
        public ArrayList<AtInfo> mAtInfoList;
    }

    public class Img {
        public String path;
    }


}
