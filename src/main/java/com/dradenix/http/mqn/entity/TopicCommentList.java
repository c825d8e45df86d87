/*
 * Holds a praise count, a comment_count string, an is_praised flag and a list of TopicComment
 * entries that starts empty.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class TopicCommentList extends MJBaseRespRc{

    public int praise_number;
    public String comment_count;
    public boolean is_praised;

    public ArrayList<TopicComment> comment_list = new ArrayList<>();
}
