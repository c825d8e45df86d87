/*
 * Holds a paged comment list response: a total count, a page cursor string and the comments, each
 * with its author, text, an optional reply target and attached pictures.
 */
package com.dradenix.http.idx.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class IndexCommon extends MJBaseRespRc {

    public int comment_number;

    public String page_cursor;

    public ArrayList<Comment> comment_list;

    /**
     * Non-static inner class, so every Comment instance keeps a reference to an enclosing
     * IndexCommon.
     */
    public class Comment {
        public boolean is_del;

        public long comment_id;

        public long topic_id;

        public String face;

        public String nick;

        public long create_time;

        public String comment;

        public String sns_id;

        public ArrayList<Pictrue> picture_list;

        public String to_comment;

        public String to_nick;

        public long to_createTime;
    }

    public class Pictrue {
        public String path;
        public int width;
        public int height;
    }

}
