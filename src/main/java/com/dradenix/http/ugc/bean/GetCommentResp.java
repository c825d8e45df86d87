/*
 * Holds a post's comments, hottest comments and likes, plus praise and comment counts as strings
 * and a page cursor.
 */
package com.dradenix.http.ugc.bean;

import android.text.SpannableString;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class GetCommentResp extends MJBaseRespRc {
    public String praise_num;
    public String comment_count;
    public String page_cursor;


    /**
     * The three lists are final and start empty, so they are never null and cannot be reassigned
     * in code, only filled.
     */
    public final ArrayList<Comment> comment_list = new ArrayList<Comment>();
    public final ArrayList<Comment> hottest_list = new ArrayList<Comment>();
    public final ArrayList<Like> like_list = new ArrayList<Like>();

    public static class Like {
        public String face;
        public String nick;
        public String user_id;
        public String type;
        public String sns_id;
        public String create_time;
    }

    public static class Comment {
        public String face;
        public String nick;
        public String user_id;
        public String sns_id;
        public String to_nick;
        public String to_createTime;
        public String create_time;
        public String id;
        public String comment;
        public String to_comment;
        /**
         * is_like and comment_praise_num are strings, not a boolean or an int, so callers must
         * compare or parse them.
         */
        public String is_like;
        public String comment_praise_num;
        public boolean is_ad;
        /**
         * face_comment is an Android SpannableString, so it can carry styling spans as well as
         * text.
         */
        public SpannableString face_comment;
    }
}
