/*
 * Holds a page_cursor and a list of static Topic records, each with comment text, author, tag and
 * paging strings, plus ImageInfo and AtInfo lists.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.http.ugc.bean.AtInfo;
import com.dradenix.http.ugc.bean.ImageInfo;
import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentList extends MJBaseRespRc implements Serializable {

    public String page_cursor;

    public ArrayList<Topic> list = new ArrayList<>();

    public static class Topic {

        public String id;
        public String forum_id;
        public String coterie_id;
        public String name;
        public String content;
        public long create_time;
        public String nick;
        public String sns_id;
        public String tag_id;
        public String tag_name;
        public String tag_colour;
        public String reply_nick;
        public String page_no;
        public String page_seat;
        public String page_size;
        public String mInput;
        /**
         * mImageList starts empty, but mAtInfoList has no initializer and stays null until
         * assigned, so readers must null-check it.
         */
        public ArrayList<ImageInfo> mImageList = new ArrayList<>();
        public ArrayList<AtInfo> mAtInfoList;
    }

}
