/*
 * Holds sns_id, nick, face, rank fields and my_index alongside a page_cursor and a list of
 * TopicInfo.Member entries, which are inner TopicInfo instances.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class SquareTopicMember extends MJBaseRespRc {

    public String page_cursor;
    public long sns_id;
    public String nick;
    public String face;
    public String rank_name;
    public String rank_icon;
    public int rank_type;
    public int my_index;
    public ArrayList<TopicInfo.Member> list = new ArrayList<>();

}
