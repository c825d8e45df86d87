/*
 * Holds one comment: status flags, author and rank fields, comment text and praise state, a group
 * of to_-prefixed fields, layout numbers, and lists of CommentImage and SidItem entries.
 */
package com.dradenix.http.mqn.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicComment implements Serializable
{
    public boolean is_moderator;
    public boolean is_hot;
    public boolean is_del;

    public long id;
    public long topic_id;
    public String sns_id;
    public long create_time;
    public String face;
    public String nick;
    public int rank_type;
    public String rank_name;
    public String rank_icon;
    public boolean is_own;
    public int sex;

    public String comment;
    /**
     * praise_count is a string while floor, height and width are ints.
     */
    public String praise_count;
    public boolean is_praise;

    public long to_createTime;
    public boolean to_is_own;
    public String to_nick;
    public String to_comment;

    public int floor;
    public int height;
    public int width;
    public int hotSighDrawableId;

    public String path;

    public ArrayList<CommentImage> imageList = new ArrayList<>();
    public ArrayList<SidItem> sid_list = new ArrayList<>();

    /**
     * Non-static inner class, so serializing a CommentImage also serializes its enclosing
     * TopicComment.
     */
    public class CommentImage implements Serializable
    {

        public String path;
        public long id;
        public int width;
        public int height;
    }

}
