/*
 * Holds a topic's header fields, author and rank data, browse count and my_index, plus a
 * page_cursor and a list of inner Member entries.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class TopicInfo extends MJBaseRespRc
{

    public boolean is_recommend;
    public int comment_count;
    public long id;
    public String name;
    public String content;
    public long sns_id;
    public String face;
    public String nick;

    public String path;
    public String path_blur;

    public int rank_type;
    public String rank_name;
    public String rank_icon;

    public int browse_count;
    public int my_index;

    public long create_time;

    public String page_cursor;

    public ArrayList<Member> list = new ArrayList<>();

    /**
     * Non-static inner class, so creating a Member outside TopicInfo needs an enclosing instance,
     * as in info.new Member(); SquareTopicMember also lists this type.
     */
    public class Member
    {
        public int type;
        public String sex;
        public long sns_id;
        public String nick;
        public int rank_type;
        public String rank_name;
        public String rank_icon;
        public int count;
        public String face;
        public long user_id;
    }
}
