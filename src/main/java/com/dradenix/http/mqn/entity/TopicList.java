/*
 * Holds a name, count, forum_id, page_cursor and three lists of static Topic records, top_list,
 * topic_list and hot_list, plus topic_count, a red-point flag and has_more. Topic carries author,
 * square, coterie and tag references, counters as strings, status flags, rank data and four image
 * lists, three of Img entries and one of ImageInfo.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.http.ugc.bean.AtInfo;
import com.dradenix.http.ugc.bean.ImageInfo;
import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class TopicList extends MJBaseRespRc {

    public String name;
    public String count;
    public String page_cursor;
    public String forum_id;
    public ArrayList<Topic> top_list = new ArrayList<>();
    public ArrayList<Topic> topic_list = new ArrayList<>();
    public ArrayList<Topic> hot_list = new ArrayList<>();
    public int topic_count;
    public boolean is_redpoint;//红点
    /**
     * An int here, not a boolean as in PraiseItemListResp.
     */
    public int has_more;

    public static class Topic {

        public String id;
        public String forum_id;
        public String sns_id;
        public long square_id;
        public String square_name;
        public String coterie_id;
        public String coterie_name;
        public String tag_id;
        public String tag_name;
        public String tag_colour;
        public String face;
        public String nick;
        public String content;
        public String name;
        public int sex;

        public long tmp_time;

        public String browse_count;
        public String comment_count;
        public String praise_count;
        public long create_time;

        public boolean is_new;
        public boolean is_renew;
        public boolean is_image;
        public boolean is_praise;
        public boolean is_hot;
        public boolean is_cream;
        public boolean is_vote;
        public boolean is_moderator;

        public int rank_type;
        public String rank_name;
        public String rank_icon;
        public long reply_time; //回帖时间

        public String mInput;

        /**
         * img_list, image_list and temp_list share the Img type and each starts empty; mAtInfoList
         * has no initializer and stays null until assigned.
         */
        public ArrayList<Img> img_list = new ArrayList<>();
        public ArrayList<Img> image_list = new ArrayList<>();
        public ArrayList<Img> temp_list = new ArrayList<>();
        public ArrayList<ImageInfo> mImageList = new ArrayList<>();
        public ArrayList<AtInfo> mAtInfoList;
    }

    public static class Img {
        public String path;
    }
}
